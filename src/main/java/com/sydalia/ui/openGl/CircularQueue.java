package com.sydalia.ui.openGl;

/**
 * Ring-buffer deque. The capacity always stays a power of two so an index wraps with "& (length -
 * 1)".
 */
public final class CircularQueue<E> {

	private E[] elements;
	private int head = 0;
	private int tail = 0;

	@SuppressWarnings("unchecked")
	public CircularQueue() {
		elements = (E[]) new Object[16];
	}

	/** Returns the number of elements currently in this deque. */
	public int size() {
		// Masking gives the count even when tail has wrapped behind head. For example, with head
		// 14 and tail 2 in 16 slots, the count is 4.
		return (tail - head) & (elements.length - 1);
	}

	/** Removes all of the elements from this deque. */
	public void clear() {
		E[] elements = this.elements;
		int head = this.head;
		int tail = this.tail;
		if (head != tail) {
			int mask = elements.length - 1;
			int i = head;
			do {
				elements[i] = null;
				i = (i + 1) & mask;
			} while (i != tail);
			this.head = this.tail = 0;
		}
	}

	/**
	 * Inserts the specified element at the front of this deque.
	 */
	public void addFirst(E e) {
		E[] elements = this.elements;
		int head = (this.head - 1) & (elements.length - 1);
		this.head = head;
		elements[head] = e;
		// head == tail right after an insert means the array is full, never empty, so it grows at
		// once.
		if (head == tail)
			grow();
	}

	/**
	 * Inserts the specified element at the end of this deque.
	 */
	public void addLast(E e) {
		E[] elements = this.elements;
		int tail = this.tail;
		elements[tail] = e;
		if (head == (this.tail = (tail + 1) & (elements.length - 1)))
			grow();
	}

	/**
	 * Retrieves and removes the first element of this deque.
	 */
	public E removeFirst() {
		E x = elements[head];
		// A null element is taken as empty, so null must not be stored.
		if (x == null)
			return null;
		E[] elements = this.elements;
		elements[head] = null;
		this.head = (head + 1) & (elements.length - 1);
		return x;
	}

	/**
	 * Doubles the capacity of this deque. Call only when full, i.e., when head and tail have wrapped
	 * around to become equal.
	 */
	@SuppressWarnings("unchecked")
	private void grow() {
		E[] elements = this.elements;
		int head = this.head;
		int headPortionLen = elements.length - head;
		Object[] data = new Object[elements.length << 1];
		// Unrolls the ring: the part from head onward, then the wrapped part, so the elements keep
		// their order starting at index 0.
		System.arraycopy(elements, head, data, 0, headPortionLen);
		System.arraycopy(elements, 0, data, headPortionLen, head);
		this.elements = (E[]) data;
		this.head = 0;
		this.tail = elements.length;
	}
}
