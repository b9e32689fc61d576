/*
 * Stand-in for SwipeMenuListView's SwipeMenu: the buttons shown when a row is swiped
 * (a(item) = addMenuItem).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	final Context context;
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	/** addMenuItem. */
	public void a(SwipeMenuItem item) {
		items.add(item);
	}
}
