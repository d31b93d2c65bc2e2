package com.Xt.RxCartoon;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailRecord;

import java.util.ArrayList;
import java.util.List;

/*
 * 收藏夹中的一个书籍列表：收藏或最近阅读
 * 点击收藏的书籍打开书籍详情页，点击阅读过的书籍打开已读章节列表
 */
public class CollectLayout implements AdapterView.OnItemClickListener {

	private Activity activity;
	private boolean isHistory;
	private ListView list;
	private List<DetailRecord> records;

	public CollectLayout(Activity activity, LinearLayout parent, int layout, boolean isHistory) {
		this.activity = activity;
		this.isHistory = isHistory;
		View view = LayoutInflater.from(activity).inflate(layout, parent, false);
		parent.addView(view);
		list = (ListView) view.findViewById(R.id.collect_list);
		list.setOnItemClickListener(this);
		upDateUI();
	}

	/** Reloads the books from the history or the collection. */
	public void upDateUI() {
		DataManager dataManager = DataManager.getInstance(activity);
		records = isHistory ? dataManager.GetHistory() : dataManager.GetCollection();
		List<String> titles = new ArrayList<String>();
		for (DetailRecord record : records)
			titles.add(record.m_BriefItem.m_sTitle);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.favorite_detail_adapter, R.id.favorite_item, titles));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		if (isHistory) {
			intent = new Intent(activity, HistoryDetaiActivity.class);
			intent.putExtra("brief_item", records.get(position).m_BriefItem);
		} else {
			intent = new Intent(activity, LoadingActivity.class);
			intent.putExtra("briefdate", records.get(position).m_BriefItem);
		}
		activity.startActivity(intent);
	}
}
