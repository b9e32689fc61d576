package com.pages.other.utils;

import android.content.Context;

/**
 * Turns a text size in px (as read from a dimen resource) into sp for TextView.setTextSize.
 */
public class FontScale {

	public static float scale(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
