package com.sydalia.ui.Main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;

/** MyActivity: an empty base screen that starts and finishes. */
public class MyActivityTest extends AppTestCase {
	@Test
	public void startsAndFinishes() throws Exception {
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		activity.finish();
		assertTrue(activity.isFinishing());
	}
}
