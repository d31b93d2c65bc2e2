/*
 * Shows a loading layout while a background thread fetches page 1 of the book's chapters in
 * ascending order, then starts CategoryDetailActivity and closes itself. The page travels through
 * the static field third, not the intent.
 */
package com.Xt.RxCartoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailPage;

/*
 * 加载页面：读取书籍第一页章节，然后打开书籍详情页
 */
public class LoadingActivity extends Activity {

	/**
	 * The chapter page that the book page shows and pages through; null when the load failed.
	 */
	public static DetailPage third;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		final BriefItem item = (BriefItem) getIntent().getExtras().getSerializable("briefdate");
		new Thread(new Runnable() {
			@Override
			public void run() {
				third = DataManager.getInstance(LoadingActivity.this).GetDetailData(item, 1, "asc");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(LoadingActivity.this, CategoryDetailActivity.class);
						// Copies this activity's extras, so the next screen gets the book under
						// the same "briefdate" key.
						intent.putExtras(getIntent());
						startActivity(intent);
						finish();
					}
				});
			}
		}).start();
	}
}
