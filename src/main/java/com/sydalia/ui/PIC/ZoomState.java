/*
 * Holds a zoom factor and a centre point given as fractions of the bitmap, for ImageZoomView to
 * observe. Setters mark a change only when the value differs. Observers hear of it only when the
 * caller then calls notifyObservers.
 */
package com.sydalia.ui.PIC;

import java.util.Observable;

public class ZoomState extends Observable {
	
	private float zoom;
	private float offsetx;
	private float offsety;

	public float getoffsetx() {
		return offsetx;
	}

	public float getoffsety() {
		return offsety;
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * With aspect 2 and zoom 1 this gives 1, and getHeightScale gives 0.5.
	 */
	public float getWidthScale(final float imageAspectRatio) {
		return Math.min(zoom, zoom * imageAspectRatio);
	}

	public float getHeightScale(final float imageAspectRatio) {
		return Math.min(zoom, zoom / imageAspectRatio);
	}

	public void setoffsetx(final float offsetx) {
		if (offsetx != this.offsetx) {
			this.offsetx = offsetx;
			setChanged();
		}
	}

	public void setoffsety(final float offsety) {
		if (offsety != this.offsety) {
			this.offsety = offsety;
			setChanged();
		}
	}

	public void setZoom(final float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}
}
