package com.sydalia.ui.Main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;

/** CommonMaterailAct is a bare AppCompat screen: it opens with the app's action bar. */
public class CommonMaterailActTest extends AppTestCase {
	@Test
	public void opensWithTheActionBar() throws Exception {
		CommonMaterailAct activity = Robolectric.buildActivity(CommonMaterailAct.class).setup().get();
		assertFalse(activity.isFinishing());
		assertTrue(activity.getSupportActionBar().isShowing());
		assertTrue(texts(activity.getWindow().getDecorView()).contains("MV007"));
	}
}
