/*
 * List view capped at listViewHeight pixels. A positive value replaces the height spec with
 * AT_MOST of that size, so the list wraps its rows up to the cap; zero or a negative value keeps
 * the parent's spec.
 */
package com.mv007.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BLWMaxHeightListView extends ListView {
	private int listViewHeight;

	public BLWMaxHeightListView(Context context) {
		super(context);
	}

	public BLWMaxHeightListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BLWMaxHeightListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public int getListViewHeight() {
		return this.listViewHeight;
	}

	/**
	 * The new cap is used only when the view is measured again.
	 */
	public void setListViewHeight(int listViewHeight) {
		this.listViewHeight = listViewHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				widthMeasureSpec,
				(this.listViewHeight > 0) ? MeasureSpec.makeMeasureSpec(
						this.listViewHeight, MeasureSpec.AT_MOST)
						: heightMeasureSpec);
	}
}
