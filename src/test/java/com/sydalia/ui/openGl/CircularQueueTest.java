package com.sydalia.ui.openGl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import testsupport.AppTestCase;

/** The ring buffer behind the desktop's touch, texture and upload queues. */
public class CircularQueueTest extends AppTestCase {
	@Test
	public void keepsOrderThroughWrapAndGrowth() {
		CircularQueue<Integer> q = new CircularQueue<Integer>();
		assertNull(q.removeFirst()); // empty reads as null
		for (int i = 0; i < 10; i++) q.addLast(i);
		for (int i = 0; i < 8; i++) assertEquals(Integer.valueOf(i), q.removeFirst());
		for (int i = 10; i < 30; i++) q.addLast(i); // wraps past the end of 16 slots, then grows
		q.addFirst(-1); // a texture label jumps the queue
		assertEquals(23, q.size());
		assertEquals(Integer.valueOf(-1), q.removeFirst());
		for (int i = 8; i < 30; i++) assertEquals(Integer.valueOf(i), q.removeFirst());
		assertNull(q.removeFirst());
		assertEquals(0, q.size());

		q.addLast(1);
		q.addLast(2);
		q.clear();
		assertEquals(0, q.size());
		assertNull(q.removeFirst());
		q.addLast(3);
		assertEquals(Integer.valueOf(3), q.removeFirst());
	}
}
