/*
 * Tests ZoomImageView by calling its gesture methods directly instead of dispatching touches.
 * page() lays out a view at 300 x 400 and gives it a 60 x 80 bitmap, so both sides fit at scale 5.
 * finger and fingers build synthetic events on the line y = 200, and scale reads the horizontal
 * scale back from the image matrix.
 */
package com.Xt.RxCartoon.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.Xt.RxCartoon.AppTest;

import org.junit.Test;

public class ZoomImageViewTest extends AppTest {

	/** A 60 x 80 picture on a 300 x 400 screen: fitted at scale 5. */
	private ZoomImageView page() {
		ZoomImageView view = new ZoomImageView(main);
		view.layout(0, 0, 300, 400);
		view.setScreenSize(300, 400, Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
		return view;
	}

	private static MotionEvent finger(int action, float x) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 200, 0);
	}

	/** Two fingers on a line at x0 and x1. */
	private static MotionEvent fingers(float x0, float x1) {
		// Pointer ids 0 and 1 keep each pointer's index and id the same in the built event.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 200;
		}
		// Builds a two-pointer ACTION_MOVE with no meta, button, device, edge, source or flag bits
		// and a precision of 1 on both axes.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 2,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float scale(ZoomImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void edgesTellWhenThePictureCanBeDraggedNoFurther() {
		ZoomImageView view = page();
		// At the fitted scale, both getNext and getBack are expected to report true.
		assertTrue(view.getNext() && view.getBack());

		// The fingers start 100 apart and move to 200 apart, a ratio of 2, so scale 5 is expected
		// to become 10.
		view.getOldDist(fingers(100, 200));
		view.zoom(fingers(50, 250));
		view.up(2);
		view.setView();
		assertEquals(10f, scale(view), 0.01f);
		assertFalse(view.getNext() || view.getBack());

		// A drag from x = 200 to 0 is expected to set getNext only, and a drag to 1000 is expected
		// to set getBack only.
		view.init(finger(MotionEvent.ACTION_DOWN, 200));
		view.drag(finger(MotionEvent.ACTION_MOVE, 0));
		assertTrue(view.getNext());
		assertFalse(view.getBack());
		view.drag(finger(MotionEvent.ACTION_MOVE, 1000));
		assertTrue(view.getBack());
		assertFalse(view.getNext());
	}

	@Test
	public void zoomStaysBetweenTheFitAndThreeTimesIt() {
		ZoomImageView view = page();
		// A spread from 20 to 1000 would be a ratio of 50, but 15 (three times the fit of 5) is
		// expected. Squeezing to a 1-pixel gap is then expected to stop at the fit of 5.
		view.getOldDist(fingers(100, 120));
		view.zoom(fingers(0, 1000));
		view.setView();
		assertEquals(15f, scale(view), 0.01f);
		view.zoom(fingers(100, 101));
		view.setView();
		assertEquals(5f, scale(view), 0.01f);
	}
}
