/*
 * Builds the collection list and then the history list into the favorite_body container, so the
 * collection sits above the history, and keeps both so upDateUI can reload them together.
 */
package com.Xt.RxCartoon;

import android.app.Activity;
import android.widget.LinearLayout;

/*
 * 收藏夹：上面是收藏的书，下面是最近阅读的书
 */
public class FavoriteLayout {

	public CollectLayout collectLayout;
	public CollectLayout historyLayout;

	public FavoriteLayout(Activity activity) {
		LinearLayout body = (LinearLayout) activity.findViewById(R.id.favorite_body);
		collectLayout = new CollectLayout(activity, body, R.layout.favorite_collect, false);
		historyLayout = new CollectLayout(activity, body, R.layout.history_collect, true);
	}

	/** Reloads both lists. */
	public void upDateUI() {
		collectLayout.upDateUI();
		historyLayout.upDateUI();
	}
}
