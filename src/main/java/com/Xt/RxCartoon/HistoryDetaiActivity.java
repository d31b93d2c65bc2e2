/*
 * Shows one book's read chapters from the history, the book given by the "brief_item" extra, and
 * opens ShowAlbum on the tapped chapter with "from_history" set. The chapters come from matching
 * the book id against the history records. details holds them in the list's order, so a tapped
 * position maps straight to its chapter. The static instance is set in onCreate so updateUI2 can
 * be called from outside, and it points at the last created screen.
 */
package com.Xt.RxCartoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.DetailRecord;
import com.Xt.RxCartoon.Read.ShowAlbum;

import java.util.ArrayList;
import java.util.List;

/*
 * 最近阅读中一本书已读的章节，点击章节用ShowAlbum继续阅读
 */
public class HistoryDetaiActivity extends Activity implements AdapterView.OnItemClickListener {

	private static HistoryDetaiActivity instance;
	private BriefItem item;
	private ListView list;
	private List<DetailItem> details = new ArrayList<DetailItem>();

	/** The running screen; ShowAlbum refreshes it after reading from it. */
	public static HistoryDetaiActivity getIntents() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.favorite_detail);
		item = (BriefItem) getIntent().getExtras().getSerializable("brief_item");
		((TextView) findViewById(R.id.title)).setText(item.m_sTitle);
		list = (ListView) findViewById(R.id.favorite_detail);
		list.setOnItemClickListener(this);
		updateUI2();
	}

	/** Reloads the book's read chapters from the history. */
	public void updateUI2() {
		// Cleared first so a reload replaces the chapters instead of appending to them.
		details.clear();
		// GetHistory groups rows by book id, so at most one record matches; its chapters come in
		// the order they were last written, the most recent last.
		for (DetailRecord record : DataManager.getInstance(this).GetHistory())
			if (record.m_BriefItem.m_iBriefId == item.m_iBriefId)
				details.addAll(record.m_lDetailItem);
		List<String> titles = new ArrayList<String>();
		for (DetailItem detail : details)
			titles.add(detail.m_sTitle);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.favorite_detail_adapter, R.id.favorite_item, titles));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowAlbum.class);
		intent.putExtra("brief_item", item);
		intent.putExtra("detail_item", details.get(position));
		// A string flag, so it is read back as the string "1", not as a boolean.
		intent.putExtra("from_history", "1");
		startActivity(intent);
	}
}
