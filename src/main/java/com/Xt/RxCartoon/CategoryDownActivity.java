package com.Xt.RxCartoon;

import android.os.Bundle;
import android.view.View;

import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.download.DownLoadService;
import com.Xt.RxCartoon.util.CustomToast;

/*
 * 批量下载：与批量收藏相同地选择当前页的章节，确定后为每个选中的章节添加下载任务
 */
public class CategoryDownActivity extends CategoryCollectActivity {

	/** The collect screen's views, in the download screen's layout. */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.category_download);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A collected chapter can still be downloaded, so none shows disabled here.
		for (DetailItem item : gridDate.m_lDetailItem)
			item.m_bCollectionStatus = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.download_ok) {
			super.onClick(v);
			return;
		}
		for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
			if (ischeck.get(i).equals("true"))
				DownLoadService.AddDownloadTask(this, gridDate.m_BriefItem, gridDate.m_lDetailItem.get(i));
		}
		CustomToast.showToast(this, "已加入下载列表", 1000);
		finish();
	}
}
