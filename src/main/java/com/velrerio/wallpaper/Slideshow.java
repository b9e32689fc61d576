/*
 * A SurfaceView that plays a random slideshow with slow pan-and-zoom and cross-fades. Surface
 * callbacks start and stop a draw task on the view's Handler, and the task re-posts itself. Each
 * frame refills the current and next bitmaps from the BitmapSource and draws the current one.
 * After two seconds it fades the next one in over two more, then promotes it. The pan state lives
 * in two static vectors shared by every instance.
 */
package com.velrerio.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velrerio.media.Vector3;

public class Slideshow extends SurfaceView implements SurfaceHolder.Callback {

	private static final Paint paint = new Paint();

	static {
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}

	private final Handler handler = new Handler();
	private final Runnable drawTask = new Runnable() {
		public void run() {
			drawFrame();
		}
	};

	private BitmapSource source;

	private Bitmap currentBitmap;
	private Rect currentSrc;
	private RectF currentDst;

	private Bitmap nextBitmap;
	private Rect nextSrc;
	private RectF nextDst;

	private long lastFrameTime;
	private long elapsedTime;
	private int photoIndex;
	private boolean running = true;

	/**
	 * Static, so every Slideshow shares these. Each x and y lies in 0 to 1 and splits growth
	 * between top or left and bottom or right.
	 */
	private static final Vector3 currentPan = new Vector3();
	private static final Vector3 nextPan = new Vector3();

	public Slideshow(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setDataSource(BitmapSource source) {
		this.source = source;
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		running = true;
		handler.post(drawTask);
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
		// An extra post is harmless, because drawFrame clears pending copies before it schedules
		// the next one.
		handler.post(drawTask);

		// The crops are recomputed and right and bottom are reset, but left and top keep any pan
		// offset already applied.
		if (currentBitmap != null) {
			currentSrc = computeCropRect(currentBitmap.getWidth(), currentBitmap.getHeight(), w, h);
			currentDst.right = w;
			currentDst.bottom = h;
		}

		if (nextBitmap != null) {
			nextSrc = computeCropRect(nextBitmap.getWidth(), nextBitmap.getHeight(), w, h);
			nextDst.right = w;
			nextDst.bottom = h;
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		running = false;
		handler.removeCallbacks(drawTask);
	}

	public void drawFrame() {
		SurfaceHolder holder = getHolder();
		Rect frame = holder.getSurfaceFrame();

		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				final Paint p = paint;

				long now = SystemClock.uptimeMillis();

				long delta = now - lastFrameTime;
				// The clamp stops a long pause, or the first frame while lastFrameTime is 0, from
				// jumping the fade and pan ahead.
				if (delta > 50) delta = 50;
				elapsedTime += delta;
				lastFrameTime = now;

				prepareBitmaps(frame.width(), frame.height());

				if (currentBitmap != null) {
					if (elapsedTime > 2000) {
						// For example, elapsedTime 3000 gives alpha 0.5, since the fade runs from
						// 2000 to 4000 ms.
						float alpha = (elapsedTime - 2000) / 2000.0f;

						p.setColorFilter(null);
						canvas.drawBitmap(currentBitmap, currentSrc, currentDst, p);

						if (alpha < 1.0f) {
							int a = (int) (alpha * 0xFF);
							int c = Color.argb(a, 0, 0, 0);
							// DST_IN with a black colour of alpha a scales the bitmap's alpha by
							// a/255, so at 3000 ms it draws at about half opacity over the current
							// image.
							p.setColorFilter(new PorterDuffColorFilter(c, PorterDuff.Mode.DST_IN));
						}
						// nextBitmap is non-null here because prepareBitmaps falls back to
						// currentBitmap.
						canvas.drawBitmap(nextBitmap, nextSrc, nextDst, p);
						movePan(nextDst, nextPan, delta);

						// Once the fade completes, next becomes current and elapsedTime resets, so
						// the following frame loads a new next bitmap.
						if (alpha >= 1.0f) {
							currentSrc = nextSrc;
							currentBitmap = nextBitmap;
							currentDst = nextDst;
							currentPan.set(nextPan);
							nextBitmap = null;
							nextSrc = null;
							nextDst = null;
							elapsedTime = 0;
						}
					} else {
						p.setColorFilter(null);
						canvas.drawBitmap(currentBitmap, currentSrc, currentDst, p);
					}
					movePan(currentDst, currentPan, delta);
				}
			}
		} finally {
			if (canvas != null) holder.unlockCanvasAndPost(canvas);
		}

		// Removing first keeps at most one drawTask pending, even when surfaceChanged also posted.
		handler.removeCallbacks(drawTask);
		if (running) {
			handler.postDelayed(drawTask, 20);
		}
	}

	private void movePan(RectF out, Vector3 pan, long delta) {
		// The rect grows by width/15 per second. For a 1080-wide rect and a 50 ms frame, dx = 0.05
		// × 72 = 3.6 px, and dy keeps the aspect ratio.
		float dx = (delta / 1000f) * (out.width() / 15f);
		float dy = dx * (out.height() / out.width());
		// Growing the destination past the canvas makes the image zoom in, with the pan values
		// setting the direction of drift.
		out.top -= pan.x * dy;
		out.left -= pan.y * dx;
		out.bottom += (1.0f - pan.x) * dy;
		out.right += (1.0f - pan.y) * dx;
	}

	private void prepareBitmaps(int w, int h) {
		if (currentBitmap == null) {
			currentBitmap = getRandomBitmap();
			if (currentBitmap != null) {
				currentSrc = computeCropRect(currentBitmap.getWidth(), currentBitmap.getHeight(), w, h);
				currentDst = new RectF();
				currentDst.right = w;
				currentDst.bottom = h;
				currentPan.set((float) Math.random(), (float) Math.random(), 0);
			}
		}
		if (nextBitmap == null) {
			nextBitmap = getRandomBitmap();
			// When the source yields nothing, the current bitmap is reused, so the fade redraws
			// the same image.
			if (nextBitmap == null) {
				nextBitmap = currentBitmap;
			}
			if (nextBitmap != null) {
				nextSrc = computeCropRect(nextBitmap.getWidth(), nextBitmap.getHeight(), w, h);

				nextDst = new RectF();
				nextDst.right = w;
				nextDst.bottom = h;
				nextPan.set((float) Math.random(), (float) Math.random(), 0);
			}
		}
	}

	/**
	 * Returns the centred crop of an iw×ih image that matches the ow×oh aspect. For a 1000×1000
	 * image and a 500×1000 output, the ratio is 2 and 1000 < 2000, so the crop is
	 * (250,0,750,1000).
	 */
	private Rect computeCropRect(int iw, int ih, int ow, int oh) {
		Rect src = new Rect();
		float sourceRatio = (float) oh / (float) ow;

		float exceptScaledWidth = (iw * sourceRatio);
		if (ih < exceptScaledWidth) {
			// crop left and right.
			float sx = (iw / 2);
			float dx = ((ih / sourceRatio) / 2);
			src.set((int) (sx - dx), 0, (int) (sx + dx), ih);
		} else {
			// crop top and bottom.
			float sx = (ih / 2);
			float dx = ((exceptScaledWidth) / 2);
			src.set(0, (int) (sx - dx), iw, (int) (sx + dx));
		}

		return src;
	}

	public interface BitmapSource {
		public Bitmap loadBitmap(Context context, int index);
	}

	private Bitmap getRandomBitmap() {
		// photoIndex counts load requests, and CacheBitmapSource ignores it.
		return source != null ? source.loadBitmap(getContext(), photoIndex++) : null;
	}
}
