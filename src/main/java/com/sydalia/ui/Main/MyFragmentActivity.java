/*
 * Base FragmentActivity that builds a white vertical root layout, adds a weighted content area to
 * it, and hands that area to onLayoutReady for subclasses to fill. It locks the screen to portrait
 * on each resume and plays a slide animation on finish. It also stores the status bar height in
 * ScreenInsets.visibleTop while that value is still 0.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.id.parastar.mv007.R;
import com.pages.other.activitys.ScreenInsets;

import java.lang.reflect.Field;

public class MyFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first because the layouts built below use this field as their context.
		hostActivity = this;
		super.onCreate(savedInstanceState);
		// Zero is treated as unset, so the height is recomputed on each creation until a nonzero
		// value is stored. Later instances then reuse that value.
		if (ScreenInsets.visibleTop == 0) {
			ScreenInsets.visibleTop = getStatusBarHeight(MyFragmentActivity.this);
		}
		LinearLayout layout = new LinearLayout(hostActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int backgroundColor = 0xffffffff;
		layout.setBackgroundColor(backgroundColor);
		setContentView(layout);
		layout = addContentLayout(layout);
		onLayoutReady(layout);
	}

	@Override
	protected void onResume() {
		// Portrait is requested again only when the current request differs, which avoids a
		// redundant orientation request on every resume.
		int expectedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (getRequestedOrientation() != expectedOrientation) {
			setRequestedOrientation(expectedOrientation);
		}
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.translate_left_in,
				R.anim.translate_right_out);
	}

	/**
	 * Get the status bar height.
	 */
	public static int getStatusBarHeight(Context context) {
		// Tries three sources in order and stops at the first nonzero result: the platform
		// status_bar_height dimension, then a density estimate, then reflection.
		int statusHeight = 0;
		int height = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (height > 0) {
			statusHeight = context.getResources().getDimensionPixelSize(height);
		}
		if (statusHeight == 0) {
			statusHeight = getStatusBarHeightFromDensity(context);
		}
		if (statusHeight == 0) {
			statusHeight = getStatusBarHeightFromResources(context);
		}
		return statusHeight;
	}

	/**
	 * Get the status bar height from display density.
	 */
	private static int getStatusBarHeightFromDensity(Context context) {
		int statusHeight = 0;
		float normalStatusBarHeightDp = 20;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Uses 20dp scaled and rounded up, so density 2.75 gives 55 px. This returns 0 only for a
		// density of 0 or less, which is the only case where the reflection path is reached.
		statusHeight = (int) Math.round(Math.ceil(normalStatusBarHeightDp
				* metrics.density));
		return statusHeight;
	}

	private static int getStatusBarHeightFromResources(Context context) {
		int statusHeight = 0;
		try {
			// Reads the status_bar_height id from the internal R.dimen class by reflection. Any
			// failure is printed and 0 is returned.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int dimenId = Integer.parseInt(field.get(obj).toString());
			statusHeight = context.getResources().getDimensionPixelSize(dimenId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * Add a content layout to the given layout.
	 */
	private LinearLayout addContentLayout(LinearLayout layout) {
		LinearLayout contentLayout = new LinearLayout(hostActivity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		layout.addView(contentLayout, params);
		return contentLayout;
	}

	public void onLayoutReady(LinearLayout layout) {
	}

	FragmentActivity hostActivity;
}
