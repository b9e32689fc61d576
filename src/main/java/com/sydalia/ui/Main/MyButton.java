/*
 * Text-based button that swaps its background on touch. Depending on the constructor, it swaps
 * either between two colors or between a normal and a pressed drawable. Both listeners return
 * false, so normal click handling still runs. Both skip the swap when touchDelegate is set and its
 * measureView returns a nonzero value.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

/**
 * This button has two colors, one for press-down, and one for normal.
 */
public class MyButton extends TextView {

	int color;
	Drawable normalDrawable;
	Drawable pressedDrawable;
	ViewMeasurer touchDelegate;
	Context context;
	boolean useColors = false;
	int bitmapSize;

	public MyButton(Context context, final int color, final int pressColor,
			boolean colorised) {
		super(context);
		applyDefaults();
		this.context = context;
		// When colorised is false, no touch listener is installed and the color arguments are
		// ignored, leaving a plain padded text view.
		this.useColors = colorised;

		if (useColors) {
			this.color = color;
			setBackgroundColor(color);
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (touchDelegate != null) {
						if (touchDelegate.measureView(MyButton.this) != 0) {
							return false;
						}
					}
					// Down shows pressColor, and up or cancel restores the normal color. Move
					// events leave the current color as it is.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setBackgroundColor(pressColor);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						setBackgroundColor(color);
					}
					return false;
				}
			});
		}
	}

	public MyButton(Context context, Drawable drawable,
			Drawable pressedDrawable) {
		super(context);
		applyDefaults();
		this.context = context;
		normalDrawable = drawable;
		this.pressedDrawable = pressedDrawable;
		// A null normal drawable means no background is set and no touch listener is installed.
		if (normalDrawable != null) {
			UiUtils.setBackgroundCompat(this, normalDrawable);
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (touchDelegate != null) {
						if (touchDelegate.measureView(MyButton.this) != 0) {
							return false;
						}
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// A missing pressed drawable is built once, on the first press, from a
						// bitmap sized by bitmapSize, and is reused after that.
						if (MyButton.this.pressedDrawable == null) {
							Bitmap highlightBitmap = UiUtils
									.createSizedBitmap(MyButton.this.context,
											bitmapSize);
							MyButton.this.pressedDrawable = new BitmapDrawable(
									MyButton.this.context.getResources(),
									highlightBitmap);
						}
						UiUtils.setBackgroundCompat(MyButton.this,
								MyButton.this.pressedDrawable);
					} else {
						UiUtils.setBackgroundCompat(MyButton.this,
								normalDrawable);
					}
					return false;
				}
			});

		}
	}

	/**
	 * Shared by both constructors: makes the view clickable, centers the text, and applies 10dp
	 * horizontal and 4dp vertical padding.
	 */
	private void applyDefaults() {
		setClickable(true);
		final int fixedVerticalPadding = UiUtils.dpToPx(getContext(), 4);
		final int fixedHorizontalPadding = UiUtils.dpToPx(getContext(),
				10);
		setPadding(fixedHorizontalPadding, fixedVerticalPadding,
				fixedHorizontalPadding, fixedVerticalPadding);
		setGravity(Gravity.CENTER);
	}
}
