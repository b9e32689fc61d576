/*
 * Static helpers for Android views: visibility toggles, building layout params from a type code,
 * setting linear-layout params with margins and gravity, shrinking a text size until a string fits
 * a width, and hiding the soft keyboard. None keep state between calls.
 */
package com.pages.other.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View 定制修改工具类
 *
 */
public class ViewUtils {
	public static final int LAYOUT_PARAMS = 0;
	public static final int LINEAR_LAYOUT_PARAMS = 1;
	public static final int RELATIVE_LAYOUT_PARAMS = 2;

	/**
	 * 隐藏view
	 *
	 * @param v
	 *            view
	 */
	public static final void hide(View v) {
		v.setVisibility(View.GONE);
	}

	/**
	 * 显示view
	 *
	 * @param v
	 *            view
	 */
	public static final void show(View v) {
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * @param type
	 *            根据布局LAYOUT类型创建一个layoutparams
	 */
	public static ViewGroup.LayoutParams createLayoutParams(int type, int width, int height) {
		ViewGroup.LayoutParams params = null;
		// An unknown type code matches no case, so null is returned.
		switch (type) {
		case LAYOUT_PARAMS:
			params = new ViewGroup.LayoutParams(width, height);
			break;
		case LINEAR_LAYOUT_PARAMS:
			params = new LinearLayout.LayoutParams(width, height);
			break;

		case RELATIVE_LAYOUT_PARAMS:
			params = new RelativeLayout.LayoutParams(width, height);
			break;
		}
		return params;
	}

	/**
	 * 设置View的params
	 */
	public static void applyLinearLayoutParams(View v, int width, int height, int left, int top, int right, int bottom,
											   int gravity) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.setMargins(left, top, right, bottom);
		lp.gravity = gravity;
		v.setLayoutParams(lp);
	}

	/**
	 * 自适应文字大小
	 */
	public static float fitTextSize(View view, int containerWidthPx, float oriTextSize, String text) {
		float retTextSize = 0;
		Paint p = new Paint();
		TextView tv = null;
		boolean isCheckBox = false;
		// CheckBox is tested first because it is also a Button and a TextView; only the later 2sp
		// reduction differs.
		if (view instanceof CheckBox) {
			isCheckBox = true;
			tv = (TextView) view;
			// Measuring uses a copy of the view's paint so typeface and style match, while the
			// loop changes only the copy's size.
			p.set(tv.getPaint());
			// This does change the view's own size to oriTextSize sp; reading it back gives the
			// starting size in px.
			tv.setTextSize(oriTextSize);
			retTextSize = tv.getTextSize();
		} else if (view instanceof Button || view instanceof TextView) {
			tv = (TextView) view;
			p.set(tv.getPaint());
			tv.setTextSize(oriTextSize);
			retTextSize = tv.getTextSize();
		}
		
		if (tv != null) {
			// scaledDensity includes the user font scale, so dividing by it turns the fitted px
			// size back into sp.
			float float1sp = view.getContext().getResources().getDisplayMetrics().scaledDensity;
			
			// Shrinks by 1px until the text is narrower than the container. With a
			// containerWidthPx of 0 or less the text never fits, so this stops at 0px.
			while (true) {
				p.setTextSize(retTextSize);

				if (p.measureText(text) < containerWidthPx || retTextSize <= 0) {
					// 把px大小转换成sp大小
					retTextSize /= float1sp;

					if (isCheckBox) {
						// 把sp大小缩小，最小为1
						retTextSize -= 2;
						if (retTextSize < 1) {
							return 1;
						}
					}
					// Example: 16sp at scaledDensity 2 starts at 32px; if the text first fits at
					// 28px the result is 14sp, or 12sp for a CheckBox.
					return retTextSize;
				}
				retTextSize = retTextSize - 1;
			}
		}
		// Views that are not TextViews skip the loop and return 0.
		return retTextSize;
	}

	/**
	 * 隐藏软键盘
	 *
	 * @param focusView
	 * @param edts
	 */
	public static void hideKeyboard(View focusView, EditText... edts) {
		InputMethodManager imm = (InputMethodManager) focusView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.v("ADDC","imm.isActive()->"+imm.isActive());
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
		Log.v("ADDC","edts->"+edts);
		// With no EditText arguments edts is an empty array rather than null, so the loop simply
		// does nothing.
		if (edts != null) {
			for (EditText edt : edts) {
				if (edt.isFocused()) {
					edt.clearFocus();
				}
			}
		}
	}
}
