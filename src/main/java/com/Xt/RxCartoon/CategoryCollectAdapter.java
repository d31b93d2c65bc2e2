/*
 * Supplies the buttons of the chapter grid in CategoryCollectActivity, one per DetailItem of the
 * record it is given. Each button's look comes from the activity's static ischeck list at the same
 * position, and a chapter that is already collected gets a disabled look instead. A click flips
 * that chapter's ischeck entry and its look in place. The activity's confirm step later reads the
 * same list.
 */
package com.Xt.RxCartoon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.DetailRecord;

import java.util.List;

public class CategoryCollectAdapter extends BaseAdapter {
	
	private CategoryCollectActivity context;
	private List<DetailItem> date;

	public CategoryCollectAdapter(CategoryCollectActivity context, DetailRecord date) {
		this.context = context;
		this.date = date.m_lDetailItem;
	}

	@Override
	public int getCount() {
		return date.size();
	}

	@Override
	public Object getItem(int position) {
		return date.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * 这里设置当前章节是否已经收藏显示的图片资源
	 * 如果已经收藏，设置不可选状态的图片资源，tag为false，点击不改变选择状态
	 * 没有收藏时tag为true，可以选择
	 */
	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		
		View resulView;
		AdapterItem adapterItem ;
		
		final DetailItem itemData = date.get(position);
		// A new row gets a holder stored under the R.id.tag_first key, because the button itself
		// uses the plain tag. A recycled row reuses its holder.
		if(convertview == null)
		{
			resulView = LayoutInflater.from(context).inflate(R.layout.category_collect_adapter, null);
			adapterItem = new AdapterItem();
			adapterItem.btn = (Button) resulView.findViewById(R.id.title);
			resulView.setTag(R.id.tag_first,adapterItem);
		}else
		{
			resulView = convertview;
			adapterItem = (AdapterItem) resulView.getTag(R.id.tag_first);
		}
		
		adapterItem.btn.setText(itemData.m_sTitle);
		if (CategoryCollectActivity.ischeck.get(position).equals("false"))
			adapterItem.btn.setBackgroundResource(R.drawable.select_btn);
		else
			adapterItem.btn.setBackgroundResource(R.drawable.select_btn_pressed);
		// This check comes after the ischeck look, so the disabled image wins for collected
		// chapters. Their button tag "false" makes the click listener ignore them; all other
		// chapters are tagged "true".
		if (itemData.m_bCollectionStatus) {
			adapterItem.btn.setBackgroundResource(R.drawable.disable_select_btn);
			adapterItem.btn.setTag("false");
		}else {
			adapterItem.btn.setTag("true");
		}
		// The listener is set on every bind, so a recycled button toggles the entry for its
		// current position and not for the row it was first built for.
		adapterItem.btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				
				if (!((String)v.getTag()).equals("false")) {
					if (CategoryCollectActivity.ischeck.get(position).equals("false")) {
						CategoryCollectActivity.ischeck.set(position, "true");
						btn.setBackgroundResource(R.drawable.select_btn_pressed);
					} else {
						CategoryCollectActivity.ischeck.set(position, "false");
						btn.setBackgroundResource(R.drawable.select_btn);
					}
				}
			}
		});
		return resulView;
	}
	
	class AdapterItem {
		public Button btn;
	}
}
