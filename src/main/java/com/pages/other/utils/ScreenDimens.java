/*
 * Holds one cached set of screen measurements in pixels, read once from the application context's
 * display metrics. getInstance creates it on first use. initMetrics then fills the fixed dp sizes
 * by multiplying by density and rounding, and the spacing fields reuse those sizes.
 */
package com.pages.other.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 工具类：屏幕尺寸
 *
 */
public class ScreenDimens {
	public int screenWidth = 0;
	public int screenHeight = 0;
	public float densityDpi = 0;
	public float density = 0;
	public int size1dp = 0;
	public int size2dp = 0;
	public int size4dp = 0;
	public int size5dp = 0;
	public int size8dp = 0;
	public int size10dp = 0;
	public int size15dp = 0;
	public int size20dp = 0;
	public int size28dp = 0;
	public int size35dp = 0;
	public int size56dp = 0;
	// Common spacings of the pages, in px.
	public int spacing = 0;
	public int lineSpacing = 0;
	public int verticalPadding = 0;
	public int horizontalMargin = 0;
	public int itemMargin = 0;
	public int itemPadding = 0;

	private Context context;

	private ScreenDimens(Context context) {

		// The singleton outlives any caller, so it keeps the application context rather than the
		// one passed in.
		this.context = context.getApplicationContext();

		initMetrics();
	}

	private static synchronized void createInstance(Context ctx) {
		// Rechecked under the class lock so two callers that both saw null create only one
		// instance.
		if (instance == null) {
			instance = new ScreenDimens(ctx);
		}
	}

	private void initMetrics(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		densityDpi = dm.densityDpi;
		density = dm.density;
		// Each size is the dp amount times density, rounded half up; at density 2.75, 15dp gives
		// 41.25 + 0.5, truncated to 41.
		size1dp = ScreenDimens.dpToPx(1.0f * density);
		size2dp = ScreenDimens.dpToPx(2.0f * density);
		size4dp = ScreenDimens.dpToPx(4.0f * density);
		size5dp = ScreenDimens.dpToPx(5.0f * density);
		size8dp = ScreenDimens.dpToPx(8.0f * density);
		size10dp = ScreenDimens.dpToPx(10.0f * density);
		size15dp = ScreenDimens.dpToPx(15.0f * density);
		size20dp = ScreenDimens.dpToPx(20.0f * density);
		size28dp = ScreenDimens.dpToPx(28.0f * density);
		size35dp = ScreenDimens.dpToPx(35.0f * density);
		size56dp = ScreenDimens.dpToPx(56.0f * density);
		spacing = size10dp;
		lineSpacing = size5dp;
		verticalPadding = size10dp;
		horizontalMargin = size20dp;
		itemMargin = size10dp;
		itemPadding = size15dp;
	}

	public static final ScreenDimens getInstance(Context context) {
		if (instance==null){
			createInstance(context);
		}
		return instance;
	}

	public static final int dpToPx(float dp){
		// Adding 0.5 and truncating rounds positive values half up.
		return (int)(dp+0.5f);
	}

	private static ScreenDimens instance;

}
