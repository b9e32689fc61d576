package com.sydalia.ui.PIC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTestCase;

/** Zoom rules of the picture viewer: fit scales, drag-to-zoom and drag-to-pan. */
public class ZoomStateTest extends AppTestCase {
	@Test
	public void dragsZoomAndPanAndNotifyOnlyOnChange() {
		ZoomState state = new ZoomState();
		state.setZoom(2f);
		assertEquals(2f, state.getWidthScale(2f), 0f); // a wide picture fits the width
		assertEquals(1f, state.getHeightScale(2f), 0f);
		assertEquals(1f, state.getWidthScale(0.5f), 0f); // a tall one fits the height
		assertEquals(2f, state.getHeightScale(0.5f), 0f);

		List<Float> heard = new ArrayList<Float>();
		state.addObserver((o, arg) -> heard.add(state.getZoom()));
		View view = new View(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 100, 200);
		ZoomTouchListener listener = new ZoomTouchListener();
		listener.setZoomState(state);

		drag(listener, view, 50, 150, 50, 50); // up by half the height: x sqrt(20)
		assertEquals(2f * (float) Math.sqrt(20), state.getZoom(), 1e-3);
		drag(listener, view, 50, 50, 90, 50); // sideways only: zoom unchanged, nobody told
		assertEquals(1, heard.size());

		listener.setTouchMode(ZoomTouchListener.TouchMode.PAN);
		drag(listener, view, 50, 50, 75, 150); // the picture follows the finger
		assertEquals(-0.25f, state.getoffsetx(), 1e-4);
		assertEquals(-0.5f, state.getoffsety(), 1e-4);
		assertEquals(2, heard.size());
		state.setZoom(state.getZoom());
		assertFalse(state.hasChanged());
		state.setoffsetx(0f);
		assertTrue(state.hasChanged());
	}

	private static void drag(ZoomTouchListener l, View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
