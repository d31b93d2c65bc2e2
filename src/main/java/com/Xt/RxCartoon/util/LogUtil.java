/*
 * Writes a debug message to the Android log under one fixed tag.
 */
package com.Xt.RxCartoon.util;

public class LogUtil {
	public static void Log(String msg) {
		android.util.Log.d("RxCartoon", msg);
	}
}
