/*
 * Builds MyFragmentActivity and checks its layout and orientation. The root LinearLayout must hold
 * a single child of weight 1 that, after layout, is as tall as the root, and the activity must
 * request portrait.
 */
package com.sydalia.ui.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;

/** MyFragmentActivity: a white portrait screen whose content pane fills it. */
public class MyFragmentActivityTest extends AppTestCase {
	@Test
	public void showsItsContentPaneInPortrait() throws Exception {
		MyFragmentActivity activity = Robolectric.buildActivity(MyFragmentActivity.class).setup().get();
		LinearLayout root = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, root.getChildCount());
		// With weight 1 and no sibling, the child takes all the root's leftover space.
		assertEquals(1f, ((LinearLayout.LayoutParams) root.getChildAt(0).getLayoutParams()).weight, 0f);
		// Lets a layout pass run so the heights compared below are set.
		waitUntil(200, () -> false);
		assertEquals(root.getHeight(), root.getChildAt(0).getHeight());
		assertTrue(root.getHeight() > 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
}
