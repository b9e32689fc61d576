package com.sydalia.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Level indicator (e.g. signal bars): holds one bitmap per level and draws the bitmap of the
 * current level scaled to the view's bounds. Level 0 is the first bitmap given.
 */
public class MyIndicator extends View {

	private final Bitmap[] levels;
	private int level;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	public MyIndicator(Context context, Bitmap... levels) {
		super(context);
		this.levels = levels;
	}

	/**
	 * Shows the bitmap of the given level; values outside 0..count-1 are clamped to the nearest
	 * end.
	 */
	public void setLevel(int level) {
		if (level < 0)
			level = 0;
		if (level > levels.length - 1)
			level = levels.length - 1;
		if (this.level != level) {
			this.level = level;
			invalidate();
		}
	}

	public int getLevel() {
		return level;
	}

	public Bitmap getLevelBitmap(int level) {
		return levels[level];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Bitmap b = levels.length > 0 ? levels[level] : null;
		int w = b != null ? b.getWidth() : 0;
		int h = b != null ? b.getHeight() : 0;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (levels.length == 0)
			return;
		Bitmap b = levels[level];
		if (b == null || b.isRecycled())
			return;
		dst.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		canvas.drawBitmap(b, null, dst, paint);
	}
}
