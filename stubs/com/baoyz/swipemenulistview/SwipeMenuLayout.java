/*
 * Part of the SwipeMenuListView stand-in: one list row, the adapter's view with the menu buttons
 * laid out to its right; scrolling the row to the left shows them.
 */
package com.baoyz.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

class SwipeMenuLayout extends ViewGroup {
	View content;
	final LinearLayout menuView;
	final SwipeMenu menu;
	int position;

	SwipeMenuLayout(View content, SwipeMenu menu, final SwipeMenuListView listView) {
		super(menu.context);
		this.menu = menu;
		this.content = content;
		menuView = new LinearLayout(menu.context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			ImageView button = new ImageView(menu.context);
			button.setScaleType(ImageView.ScaleType.CENTER);
			if (item.icon != 0) {
				button.setImageResource(item.icon);
			}
			button.setBackgroundDrawable(item.background);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item.width,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuButton(SwipeMenuLayout.this, index);
				}
			});
			menuView.addView(button, lp);
		}
		addView(content);
		addView(menuView);
	}

	void setContent(View newContent) {
		if (newContent != content) {
			removeView(content);
			content = newContent;
			addView(content, 0);
		}
	}

	int menuWidth() {
		int w = 0;
		for (SwipeMenuItem item : menu.items) {
			w += item.width;
		}
		return w;
	}

	void close() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = content.getLayoutParams();
		int childHeightSpec = (lp != null && lp.height > 0)
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
		int height = content.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		content.layout(0, 0, width, content.getMeasuredHeight());
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
	}
}
