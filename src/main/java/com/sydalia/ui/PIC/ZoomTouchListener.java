/*
 * Turns one-finger drags on a view into changes to a ZoomState, then notifies its observers.
 * Events go to the optional GestureDetector first, and any event it handles skips the drag logic.
 * The ZoomState must be set before the first move.
 */
package com.sydalia.ui.PIC;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ZoomTouchListener implements View.OnTouchListener {
	
	public enum TouchMode { PAN, ZOOM }

	private float lastX;
	private float lastY;
	private ZoomState zoomState;
	private TouchMode touchMode = TouchMode.ZOOM;
	private GestureDetector gestureDetector;

	public void setGestureDetector(final GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public void setZoomState(final ZoomState zoomState) {
		this.zoomState = zoomState;
	}

	public void setTouchMode(final TouchMode mode) {
		touchMode = mode;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (gestureDetector != null && gestureDetector.onTouchEvent(event)) 
		{
			return true;
		}
		
		final int actionCode = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (actionCode) 
		{
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement is a fraction of the view size, so a drag across the whole height gives dy
			// = 1.
			final float dx = (x - lastX) / v.getWidth();
			final float dy = (y - lastY) / v.getHeight();

			if (touchMode == TouchMode.ZOOM) 
			{
				// Dragging up half the height (dy = -0.5) multiplies the zoom by the square root
				// of 20, about 4.47. A full-height drag down divides it by 20.
				zoomState.setZoom(zoomState.getZoom() * (float) Math.pow(20, -dy));
				zoomState.notifyObservers();
			} 
			else 
			{
				zoomState.setoffsetx(zoomState.getoffsetx() - dx);
				zoomState.setoffsety(zoomState.getoffsety() - dy);
				zoomState.notifyObservers();
			}

			lastX = x;
			lastY = y;
			break;
		}

		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}
}
