/*
 * ViewPager over a list of views supplied by the caller, served through a PagerViewAdapter and
 * starting on the first page.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class PagerView extends ViewPager {
	ImageView leftView = null;
	ImageView rightView = null;
	private int currentPosition = 0;
	private int previousPosition = 0;
	private int pagePadding;
	private List<View> pageViews;

	public PagerView(Context context, List<View> views) {
		super(context);
		this.pageViews = views;
		setupPager(context);
	}

	public void setupPager(Context context) {
		// Keeps one page on each side of the current one, so the neighboring pages are ready
		// before a swipe.
		setOffscreenPageLimit(1);
		PagerViewAdapter adapter = new PagerViewAdapter(pageViews);
		setAdapter(adapter);
		setCurrentItem(0);
		setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Computed once, when the listener is built, from the pager's currentPosition and
		 * pagePadding. Both are 0 at that point, which gives distance 0 and fullDist 0.
		 */
		int distance = PagerView.this.currentPosition * 2 + PagerView.this.pagePadding;
		int fullDist = distance * 2;

		public MyOnPageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}
}
