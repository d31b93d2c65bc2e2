package com.Xt.RxCartoon.Read;

import android.graphics.Bitmap;

/**
 * Told on the main thread when ImageDownloader has a page picture; bitmap is null when it could be
 * neither read nor downloaded.
 */
public interface OnImageDownload {
	void onDownloadSucc(Bitmap bitmap, String url);
}
