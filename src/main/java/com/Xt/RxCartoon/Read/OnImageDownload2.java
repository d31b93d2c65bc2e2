package com.Xt.RxCartoon.Read;

import android.graphics.Bitmap;

import com.Xt.RxCartoon.UI.ZoomImageView;

/**
 * OnImageDownload for ShowAlbum3: it is handed the view that the picture is for.
 */
public interface OnImageDownload2 {
	void onDownloadSucc(Bitmap bitmap, ZoomImageView view);
}
