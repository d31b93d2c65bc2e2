/*
 * Lets the user pick chapters from one page of a book's chapter list and add them to favourites.
 * onCreate takes the page record from the "gridDate" intent extra and fills the static ischeck
 * list with one "false" string per chapter. CategoryCollectAdapter reads and flips those entries
 * by grid position, so the list must stay index-aligned with gridDate.m_lDetailItem. The
 * select-all button rewrites every entry and rebuilds the adapter. The confirm button stores each
 * checked chapter through DataManager, refreshes the favourites layout in MainActivity and closes
 * the screen.
 */
package com.Xt.RxCartoon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailRecord;

import java.util.ArrayList;

/*
 * 收藏实现：选择当前页列表中的章节放入收藏夹
 */
public class CategoryCollectActivity extends Activity implements View.OnClickListener{
	
	private Button returnBtn;
	private Button selectBtn;
	private Button collectBtn;
	private GridView collectGrid;
	private CategoryCollectAdapter adapter;
	
	private boolean isAllChecked;
	protected DetailRecord gridDate;
	/**
	 * Holds one "true" or "false" string per chapter, by position. It is static so the adapter can
	 * read and change it without a reference to this activity, and each onCreate replaces it.
	 */
	public static ArrayList<String> ischeck;	//保存每个章节的选择状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_collect);
		
		returnBtn = (Button) findViewById(R.id.return_btn);
		selectBtn = (Button) findViewById(R.id.select_all);
		collectBtn = (Button) findViewById(R.id.download_ok);
		
		collectGrid = (GridView) findViewById(R.id.category_collect_grid);
		collectGrid.setNumColumns(4);
		
		Intent intent = getIntent();	//获取读取的数据,设置grid的内容
		gridDate =  (DetailRecord) intent.getExtras().getSerializable("gridDate");
		
		/*
		 * 用于记录收藏按钮选中状态
		 */
		ischeck=new ArrayList<String>();
		for(int i=0;i<gridDate.m_lDetailItem.size();i++)
			ischeck.add("false");
		
		adapter = new CategoryCollectAdapter(this, gridDate);
		collectGrid.setAdapter(adapter);
		
		returnBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		
		isAllChecked = false;
	}
	
	/*
	 * 单击收藏列表状态：
	 * 全部选中：实现全部选中，全部取消选中（针对当前页保存的列表）
	 * 确定：将当前页保存的列表中的已经选定的收藏在收藏夹中保存
	 */
	@Override
	public void onClick(View v) {
		
		if (v == collectBtn) {
			// Select-all also marks chapters that are already collected, so those reach
			// UpdateCollectionRecord again. The adapter only stops single clicks on them.
			for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
				if (ischeck.get(i).equals("true")) {
					gridDate.m_lDetailItem.get(i).m_bCollectionStatus = true;
					DataManager.getInstance(this).UpdateCollectionRecord(gridDate.m_BriefItem, gridDate.m_lDetailItem.get(i));
				}
			}
			//更新界面内容
			MainActivity.getInstance().favorite.collectLayout.upDateUI();
			finish();
		} else if (v == selectBtn) {
			// The first press checks every chapter and the second unchecks every chapter, whatever
			// single clicks happened in between.
			if (!isAllChecked) {	//全部选中
				ischeck.clear();
				for(int i=0;i<gridDate.m_lDetailItem.size();i++)
					ischeck.add("true");
				isAllChecked = true;
			} else {	//全部取消选中
				ischeck.clear();
				for(int i=0;i<gridDate.m_lDetailItem.size();i++)
					ischeck.add("false");
				isAllChecked = false;
			}
			// A fresh adapter makes the grid redraw every button from the rewritten list.
			adapter = new CategoryCollectAdapter(this, gridDate);
			collectGrid.setAdapter(adapter);
		} else if (v == returnBtn) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
				//横屏
			}
			else {
				int ori = this.getResources().getConfiguration().orientation;
			}
		}
		catch (Exception ex){
			
		}
	}
}
