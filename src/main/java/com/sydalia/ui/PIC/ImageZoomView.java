/*
 * Draws a bitmap zoomed and panned according to a ZoomState, and redraws whenever that state
 * notifies its observers. Each draw turns the state's zoom and centre offsets into a source
 * rectangle in the bitmap and a destination rectangle in the view. Both rectangles are trimmed
 * where the source would fall outside the bitmap. The aspect ratio relative to the view is
 * recomputed on each image change and each layout, so the two axis scales keep the picture's
 * proportions.
 */
package com.sydalia.ui.PIC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap image;
	private ZoomState zoomState;
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	/**
	 * Bitmap aspect ratio divided by view aspect ratio. A 2000x1000 bitmap in a 1000x1000 view
	 * gives 2.
	 */
	private float aspectRatio;

	public ImageZoomView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(final Bitmap bitmap) {
		image = bitmap;
		updateAspectRatio();
		invalidate();
	}

	/**
	 * The previous state, if any, is detached so it no longer triggers redraws here. The new state
	 * must not be null.
	 */
	public void setZoomState(final ZoomState zoomstate) {
		if (zoomState != null)
			zoomState.deleteObserver(this);
		zoomState = zoomstate;
		zoomState.addObserver(this);
		invalidate();
	}

	private void updateAspectRatio() 
	{
		if (image != null) {
			// Until layout has given the view a size, this value is not meaningful. onLayout
			// recomputes it once the size is known.
			aspectRatio = image.getWidth() / (float) image.getHeight() / (getWidth() / (float) getHeight());
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (image != null && zoomState != null) {
			final int canvasWidth = getWidth();
			final int canvasHeight = getHeight();
			
			final int bitmapWidth = image.getWidth();
			final int bitmapHeight = image.getHeight();

			final float panX = zoomState.getoffsetx();
			final float panY = zoomState.getoffsety();
			// With aspect 2 and zoom 1, the 2000x1000 bitmap in a 1000x1000 view gives zoomX =
			// zoomY = 0.5 screen pixels per bitmap pixel, so the proportions survive.
			final float zoomX = zoomState.getWidthScale(aspectRatio) * canvasWidth / bitmapWidth;
			final float zoomY = zoomState.getHeightScale(aspectRatio) * canvasHeight / bitmapHeight;

			// Offsets are fractions of the bitmap, so 0.5 centres the source on its midpoint. In
			// the example, top becomes 500 - 1000 = -500 and bottom becomes 1500.
			srcRect.left = (int) (panX * bitmapWidth - canvasWidth / (zoomX * 2));
			srcRect.top = (int) (panY * bitmapHeight - canvasHeight / (zoomY * 2));
			srcRect.right = (int) (srcRect.left + canvasWidth / zoomX);
			srcRect.bottom = (int) (srcRect.top + canvasHeight / zoomY);
			dstRect.left = 0;
			dstRect.top = 0;
			dstRect.right = canvasWidth;
			dstRect.bottom = canvasHeight;
			
			// Source outside the bitmap is cut away, and the destination shrinks by the same
			// amount in screen pixels. The example's 500-row overflow at top and bottom leaves the
			// picture in rows 250 to 750.
			if (srcRect.left < 0) {
				dstRect.left += -srcRect.left * zoomX;
				srcRect.left = 0;
			}
			if (srcRect.right > bitmapWidth) {
				dstRect.right -= (srcRect.right - bitmapWidth) * zoomX;
				srcRect.right = bitmapWidth;
			}
			if (srcRect.top < 0) {
				dstRect.top += -srcRect.top * zoomY;
				srcRect.top = 0;
			}
			if (srcRect.bottom > bitmapHeight) {
				dstRect.bottom -= (srcRect.bottom - bitmapHeight) * zoomY;
				srcRect.bottom = bitmapHeight;
			}

			canvas.drawBitmap(image, srcRect, dstRect, paint);
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateAspectRatio();
	}

	@Override
	public void update(final Observable observable, final Object data) {
		invalidate();
	}
}
