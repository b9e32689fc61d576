/*
 * Sets up ActivityNormal and its subclass ActivitySettings in turn. For each it checks that the
 * content root holds exactly three children and that portrait orientation is requested.
 */
package com.pages.other.activitys;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;

/** ActivityNormal and ActivitySettings (which adds nothing): body, status-bar tint and title bar, in portrait. */
public class ActivityNormalTest extends AppTestCase {
	@Test
	public void bothStartWithTheirTitleBarInPortrait() throws Exception {
		for (Class<? extends ActivityNormal> page : java.util.Arrays.asList(ActivityNormal.class, ActivitySettings.class)) {
			ActivityNormal activity = Robolectric.buildActivity(page).setup().get();
			ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			// Three children is the body, tint and title-bar arrangement; a subclass adding a view
			// would fail here.
			assertEquals(3, root.getChildCount());
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		}
	}
}
