/*
 * Builds ACharEngineActivity and checks that its list holds one header plus twenty rows, and that
 * every laid-out child is a MyGridView at least 50 pixels tall.
 */
package com.wc.myacharengine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.id.parastar.mv007.R;
import com.wc.myacharengine.view.MyGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;

/** The grid demo: a header row over 20 striped rows, each a MyGridView. */
public class ACharEngineActivityTest extends AppTestCase {
	@Test
	public void showsHeaderAndRows() throws Exception {
		ACharEngineActivity activity = Robolectric.buildActivity(ACharEngineActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv);
		// The header counts as an adapter item, so the count is 21.
		assertEquals(1 + 20, list.getAdapter().getCount());
		// More than two children means layout has gone past the header and the first row.
		assertTrue(waitUntil(2000, () -> list.getChildCount() > 2));
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(list.getChildAt(i) instanceof MyGridView);
			assertTrue(list.getChildAt(i).getHeight() >= 50);
		}
	}
}
