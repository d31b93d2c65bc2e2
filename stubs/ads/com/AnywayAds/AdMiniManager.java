/*
 * Stand-in for the AnywayAds ad SDK, which is not part of this project: the readers show and hide
 * its mini ad in onResume and onPause. This stand-in shows no ad.
 */
package com.AnywayAds;

import android.app.Activity;

public class AdMiniManager {
	public static void ShowMini(Activity activity) {
	}

	public static void HiddenMini(Activity activity) {
	}
}
