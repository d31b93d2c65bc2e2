package com.Xt.RxCartoon.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The page list of ShowAlbum2 (layout show2).
 */
public class ScaleListView extends ListView {
	public ScaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
