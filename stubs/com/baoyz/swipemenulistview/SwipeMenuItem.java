/*
 * Stand-in for SwipeMenuListView's SwipeMenuItem (com.baoyz.swipemenulistview): one button of a
 * row's swipe menu (a(Drawable) = background, b(int) = width in px, a(int) = icon resource).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	final Context context;
	Drawable background;
	int width;
	int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	/** setBackground. */
	public void a(Drawable background) {
		this.background = background;
	}

	/** setWidth, in pixels. */
	public void b(int width) {
		this.width = width;
	}

	/** setIcon, a drawable resource id. */
	public void a(int iconRes) {
		this.icon = iconRes;
	}
}
