package com.Xt.RxCartoon.util;

import android.content.Context;

import java.io.File;

public class CommonUtil {
	/**
	 * The app's storage folder: on external storage when there is some, else in internal storage.
	 * Pictures are cached below it as index/brief/detail/localName.
	 */
	public static String getSuitableDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}
}
