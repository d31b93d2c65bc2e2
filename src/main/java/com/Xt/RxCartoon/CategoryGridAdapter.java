/*
 * Fills a grid with one button per chapter of a DetailRecord, titled with the chapter's title.
 * Tapping a button starts a reader activity with the book and that chapter as the "brief_item" and
 * "detail_item" extras. The adapter keeps a reference to the record and reads its chapter list on
 * every call, so the grid shows whatever that list holds when it is redrawn.
 */
package com.Xt.RxCartoon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.DetailRecord;
import com.Xt.RxCartoon.Read.ShowAlbum2;
import com.Xt.RxCartoon.Read.ShowAlbum3;
import com.Xt.RxCartoon.util.ConstantsUtil;

/**
 * Chapter grid of the book page: a button a chapter, which opens the reader at that chapter.
 */
public class CategoryGridAdapter extends BaseAdapter {

	private Context context;
	private DetailRecord date;

	public CategoryGridAdapter(Context context, DetailRecord date) {
		this.context = context;
		this.date = date;
	}

	@Override
	public int getCount() {
		return date.m_lDetailItem.size();
	}

	@Override
	public Object getItem(int position) {
		return date.m_lDetailItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		View resulView = convertview;
		// A recycled view is reused as it is, so the button's text and listener are set anew below
		// each time; a reused button never keeps another chapter's title or target.
		if (resulView == null)
			resulView = LayoutInflater.from(context).inflate(R.layout.category_detail_adapter, null);
		Button btn = (Button) resulView.findViewById(R.id.title);
		// Final so the click listener captures the chapter of this position when the view is
		// bound.
		final DetailItem itemData = date.m_lDetailItem.get(position);
		btn.setText(itemData.m_sTitle);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// READ_MOAD 0 opens ShowAlbum3 and any other value ShowAlbum2, as the read button does.
				Intent intent = new Intent(context, ConstantsUtil.READ_MOAD == 0 ? ShowAlbum3.class : ShowAlbum2.class);
				intent.putExtra("brief_item", date.m_BriefItem);
				intent.putExtra("detail_item", itemData);
				context.startActivity(intent);
			}
		});
		return resulView;
	}
}
