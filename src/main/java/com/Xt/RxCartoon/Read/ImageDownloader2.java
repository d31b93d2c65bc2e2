/*
 * Adapts ImageDownloader's callback: the wrapper drops the url and hands the caller's callback the
 * ZoomImageView the picture was requested for, so the callback knows which page view to fill.
 */
package com.Xt.RxCartoon.Read;

import android.app.Activity;
import android.graphics.Bitmap;

import com.Xt.RxCartoon.UI.ZoomImageView;

/**
 * ImageDownloader for ShowAlbum3's ZoomImageView pages.
 */
public class ImageDownloader2 extends ImageDownloader {
	public void imageDownload(String url, final ZoomImageView view, String dirPath, String localName,
			Activity activity, final OnImageDownload2 callback) {
		imageDownload(url, view, dirPath, localName, activity, new OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bitmap, String url) {
				callback.onDownloadSucc(bitmap, view);
			}
		});
	}
}
