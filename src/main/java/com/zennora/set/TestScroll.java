/*
 * Fills a red layout with an OccupyView 400 px taller than the display, so a scrolling parent has
 * more content than fits.
 */
package com.zennora.set;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydalia.ui.OccupyView;

public class TestScroll extends LinearLayout {

	public TestScroll(Context context) {
		super(context);
		setBackgroundColor(0xffff0000);
		OccupyView view = new OccupyView(getContext());
		// Height is the display height in pixels plus 400 px, not dp.
		view.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getContext().getResources().getDisplayMetrics().heightPixels + 400));
		addView(view);
	}
}
