/*
 * Inflates a list layout into a parent and fills it with book titles from one of three sources:
 * the server's catalogue when the layout is R.layout.category, else the stored history or
 * collection. books and the adapter's titles are built in the same order, so a tapped position
 * indexes the same book in books. A tap opens HistoryDetaiActivity for the history and
 * LoadingActivity for any other list.
 */
package com.Xt.RxCartoon;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailRecord;

import java.util.ArrayList;
import java.util.List;

/*
 * 一个书籍列表：收藏、最近阅读或服务器上的全部书籍
 * 点击收藏的或服务器上的书籍打开书籍详情页，点击阅读过的书籍打开已读章节列表
 */
public class CollectLayout implements AdapterView.OnItemClickListener {

	private Activity activity;
	private boolean isHistory;
	private ListView list;
	private int layout;
	private List<BriefItem> books;

	public CollectLayout(Activity activity, LinearLayout parent, int layout, boolean isHistory) {
		this.activity = activity;
		this.isHistory = isHistory;
		this.layout = layout;
		// Inflating unattached returns the new layout itself, so the findViewById below finds this
		// layout's own collect_list even when several CollectLayouts are added to one parent.
		View view = LayoutInflater.from(activity).inflate(layout, parent, false);
		parent.addView(view);
		list = (ListView) view.findViewById(R.id.collect_list);
		list.setOnItemClickListener(this);
		// Runs last because it needs list to be set.
		upDateUI();
	}

	/** Reloads the books from the history or the collection, or from the server for the start's list. */
	public void upDateUI() {
		DataManager dataManager = DataManager.getInstance(activity);
		if (layout == R.layout.category) {
			// This waits on a network request and yields an empty list when the server can't be
			// reached, so the list then shows no books.
			books = dataManager.GetBriefData();
		} else {
			books = new ArrayList<BriefItem>();
			// Each stored record is one book, so a book appears once however many of its chapters
			// are stored.
			for (DetailRecord record : isHistory ? dataManager.GetHistory() : dataManager.GetCollection())
				books.add(record.m_BriefItem);
		}
		List<String> titles = new ArrayList<String>();
		for (BriefItem book : books)
			titles.add(book.m_sTitle);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.favorite_detail_adapter, R.id.favorite_item, titles));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		if (isHistory) {
			intent = new Intent(activity, HistoryDetaiActivity.class);
			intent.putExtra("brief_item", books.get(position));
		} else {
			intent = new Intent(activity, LoadingActivity.class);
			intent.putExtra("briefdate", books.get(position));
		}
		activity.startActivity(intent);
	}
}
