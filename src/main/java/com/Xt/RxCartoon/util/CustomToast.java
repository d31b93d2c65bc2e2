package com.Xt.RxCartoon.util;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
	/** Shows text; a duration of 2000 ms or more shows it long. */
	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration < 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
}
