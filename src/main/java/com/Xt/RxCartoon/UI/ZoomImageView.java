package com.Xt.RxCartoon.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A page of ShowAlbum3 that can be dragged and pinch-zoomed. The picture starts fitted to the
 * screen; it zooms up to three times that. getNext and getBack tell when it can be dragged no
 * further, so that the reader turns the page instead. Until setScreenSize it is a plain ImageView.
 */
public class ZoomImageView extends ImageView {
	private static final int ZOOM = 2;
	private static final float MAX_ZOOM = 3f;

	private Matrix matrix = new Matrix();
	private PointF last = new PointF();
	private float oldDist;
	private float minScale = 1f;
	private int screenWidth, screenHeight, bitmapWidth, bitmapHeight;

	public ZoomImageView(Context context) {
		super(context);
	}

	/** Shows bitmap fitted to and centred on a width x height screen. */
	public void setScreenSize(int width, int height, Bitmap bitmap) {
		screenWidth = width;
		screenHeight = height;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		setImageBitmap(bitmap);
		setScaleType(ScaleType.MATRIX);
		minScale = Math.min((float) width / bitmapWidth, (float) height / bitmapHeight);
		matrix.setScale(minScale, minScale);
		fit();
		setView();
	}

	/** Starts a gesture at the first finger. */
	public void init(MotionEvent event) {
		last.set(event.getX(), event.getY());
	}

	/** Pans by the finger's move since the last event, keeping the picture's edges on screen. */
	public void drag(MotionEvent event) {
		matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
		last.set(event.getX(), event.getY());
		fit();
	}

	/** Takes the distance of the two fingers when the second one lands. */
	public float getOldDist(MotionEvent event) {
		oldDist = spacing(event);
		return oldDist;
	}

	/** Scales by the change in the fingers' distance, about their middle, within the limits. */
	public void zoom(MotionEvent event) {
		if (event.getPointerCount() < 2 || oldDist < 10f)
			return;
		float newDist = spacing(event);
		float current = getScale();
		float scale = Math.max(minScale / current, Math.min(minScale * MAX_ZOOM / current, newDist / oldDist));
		matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
		oldDist = newDist;
		last.set(event.getX(), event.getY());
	}

	/** Ends a gesture: after a zoom (mode 2) the picture comes back within the screen's edges. */
	public void up(int mode) {
		if (mode == ZOOM)
			fit();
	}

	/** Shows the picture as the gesture left it. */
	public void setView() {
		setImageMatrix(matrix);
	}

	/** True when the picture's right edge is on screen: it can't be dragged further left. */
	public boolean getNext() {
		return bounds().right <= screenWidth + 1;
	}

	/** True when the picture's left edge is on screen: it can't be dragged further right. */
	public boolean getBack() {
		return bounds().left >= -1;
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF bounds() {
		RectF rect = new RectF(0, 0, bitmapWidth, bitmapHeight);
		matrix.mapRect(rect);
		return rect;
	}

	/** Centres the picture on an axis where it is smaller than the screen, else closes a gap at an edge. */
	private void fit() {
		RectF rect = bounds();
		matrix.postTranslate(shift(rect.left, rect.right, screenWidth), shift(rect.top, rect.bottom, screenHeight));
	}

	private static float shift(float start, float end, int screen) {
		if (end - start <= screen)
			return (screen - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < screen)
			return screen - end;
		return 0;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
