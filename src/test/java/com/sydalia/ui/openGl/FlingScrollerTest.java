package com.sydalia.ui.openGl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.AppTestCase;

/** The fling of an opened grid: offsets in tenths of the view height, eased over 2 seconds. */
public class FlingScrollerTest extends AppTestCase {
	@Test
	public void flingEasesOutAndFoldsIntoOffset() {
		FlingScroller s = new FlingScroller();
		s.setViewSize(480, 1000);
		assertFalse(s.advance(0.5f)); // nothing moves without a fling

		s.fling(1000); // 1000 px/s on a 1000 px view: 10 units
		assertTrue(s.advance(1f));
		assertEquals(7.5f, s.computeStep(), 1e-4); // 5 * (4 - 1) / 2
		assertEquals(0f, s.offset, 0f);
		assertTrue(s.advance(5f)); // clamped to the 2 s duration
		assertEquals(0f, s.computeStep(), 0f); // the last step moved into the offset
		assertEquals(10f, s.offset, 1e-4);
		assertFalse(s.flinging);

		s.fling(-500);
		s.advance(1f);
		assertEquals(-3.75f, s.computeStep(), 1e-4);
		s.fling(-500); // a new fling keeps what the last one already showed
		assertEquals(6.25f, s.offset, 1e-4);
		s.stop();
		assertFalse(s.advance(1f));
		assertEquals(0f, s.computeStep(), 0f);
	}
}
