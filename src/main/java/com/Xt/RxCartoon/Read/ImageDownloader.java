package com.Xt.RxCartoon.Read;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.Xt.RxCartoon.util.FileUtil;

/**
 * Gets a page picture for the readers: from dirPath + localName when that file exists, else
 * downloaded there from url. The work runs off the main thread and the callback on it.
 */
public class ImageDownloader {
	public void imageDownload(final String url, ImageView view, final String dirPath,
			final String localName, final Activity activity, final OnImageDownload callback) {
		new Thread() {
			@Override
			public void run() {
				String path = dirPath + localName;
				final Bitmap bitmap = FileUtil.CacheFile(url, path) ? BitmapFactory.decodeFile(path) : null;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onDownloadSucc(bitmap, url);
					}
				});
			}
		}.start();
	}
}
