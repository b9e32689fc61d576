/*
 * List view that ignores its parent's height limit and measures against a very large AT_MOST
 * bound, so its height grows with its rows instead of scrolling within a limit.
 */
package com.mv007.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BLWListView extends ListView {
	public BLWListView(Context context) {
		super(context);
	}

	public BLWListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BLWListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				536870911, MeasureSpec.AT_MOST));
	}
}
