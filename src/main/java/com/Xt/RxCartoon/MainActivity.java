/*
 * Records the display size in static fields, then builds the favourites (collection and history)
 * and the server's catalogue into one container, in that order. instance is set in onCreate so
 * other screens can reach favorite.
 */
package com.Xt.RxCartoon;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/*
 * 启动页面：记录屏幕大小，显示收藏夹（收藏与最近阅读）和服务器上的全部书籍
 */
public class MainActivity extends Activity {

	public static int screenWidth;
	public static int screenHeight;
	private static MainActivity instance;

	/** The favourites view; the other screens refresh it when they change the records. */
	public FavoriteLayout favorite;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		setContentView(R.layout.favorite);
		favorite = new FavoriteLayout(this);
		// Added after both favourite lists, so it sits below them. No reference is kept, so this
		// list is loaded once, at creation.
		new CollectLayout(this, (LinearLayout) findViewById(R.id.favorite_body), R.layout.category, false);
	}
}
