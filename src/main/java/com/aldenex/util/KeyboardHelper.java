package com.aldenex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the soft keyboard of an activity. The listener is told the keyboard height (the part of
 * the window that the visible frame does not cover) on the first layout after watch() and on
 * every change after that, until unwatch().
 */
public class KeyboardHelper {

	public interface HeightListener {
		void onHeightChanged(int keyboardHeight);
	}

	private static final Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> watchers =
			new HashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener>();

	public static void watch(Activity activity, final HeightListener listener) {
		unwatch(activity);
		final View root = activity.getWindow().getDecorView();
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			private int lastHeight = -1;

			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				root.getWindowVisibleDisplayFrame(visible);
				int height = Math.max(0, root.getRootView().getHeight() - visible.bottom);
				if (height != lastHeight) {
					lastHeight = height;
					listener.onHeightChanged(height);
				}
			}
		};
		watchers.put(activity, layoutListener);
		root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		// Makes sure a layout pass follows, so the first height is reported.
		root.requestLayout();
	}

	public static void unwatch(Activity activity) {
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = watchers.remove(activity);
		if (layoutListener != null) {
			activity.getWindow().getDecorView().getViewTreeObserver()
					.removeOnGlobalLayoutListener(layoutListener);
		}
	}

	public static void showSoftInput(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
