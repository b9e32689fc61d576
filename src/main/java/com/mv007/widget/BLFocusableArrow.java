package com.mv007.widget;

import android.content.Context;

public class BLFocusableArrow extends BLArrow {
	public BLFocusableArrow(Context context) {
		super(context);
	}

	/**
	 * Captured during construction from the color that BLArrow's attributes set, and again from
	 * the current color when a focused color is set.
	 */
	int normalColor = getColor();
	int focusedColor;

	public void setFocusedColor(int color) {
		this.normalColor = getColor();
		this.focusedColor = color;
	}

	/**
	 * A focusedColor of 0 turns color swapping off entirely.
	 */
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		if (this.focusedColor != 0) {
			if (pressed)
				setColor(this.focusedColor);
			else
				setColor(this.normalColor);
			invalidate();
		}
	}
}
