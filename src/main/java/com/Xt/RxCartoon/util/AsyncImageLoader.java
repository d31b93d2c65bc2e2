package com.Xt.RxCartoon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a picture cached at a local path, downloading it there first when it is missing.
 */
public class AsyncImageLoader {
	private static AsyncImageLoader instance;

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null)
			instance = new AsyncImageLoader();
		return instance;
	}

	/**
	 * The file is read and, if need be, fetched off the main thread; the image view gets it on
	 * the main thread. Nothing changes when there is neither file nor download.
	 */
	public void loadDrawable(final String url, final String localPath, final ImageView imageView) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = FileUtil.CacheFile(url, localPath) ? BitmapFactory.decodeFile(localPath) : null;
				if (bitmap != null) {
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}
}
