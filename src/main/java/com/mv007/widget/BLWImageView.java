/*
 * Image view that darkens its drawable while pressed and otherwise applies an optional tint. The
 * filter is switched in dispatchSetPressed each time the pressed state changes.
 */
package com.mv007.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BLWImageView extends ImageView {
	/**
	 * Scales red, green and blue by half and keeps alpha, so the pressed image draws at half
	 * brightness.
	 */
	final ColorMatrix grayMatrix = new ColorMatrix(new float[] { 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F, 0.0F, 0.0F,
			0.0F, 0.0F, 0.0F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
	/**
	 * -1 means no tint, so opaque white cannot serve as a tint colour.
	 */
	int tintColor = -1;

	public BLWImageView(Context context) {
		super(context);
	}

	public BLWImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BLWImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setColorById(int colorId) {
		this.tintColor = getContext().getResources().getColor(colorId);
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		if (getDrawable() == null) {
			return;
		}
		// When released with a tint, SRC_IN gives every visible pixel the tint colour while
		// keeping the drawable's alpha.
		if (pressed)
			getDrawable().setColorFilter(new ColorMatrixColorFilter(
					this.grayMatrix));
		else if (this.tintColor != -1)
			getDrawable().setColorFilter(
					new PorterDuffColorFilter(this.tintColor,
							PorterDuff.Mode.SRC_IN));
		else
			getDrawable().setColorFilter(null);
	}
}
