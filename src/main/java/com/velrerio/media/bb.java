package com.velrerio.media;

/**
 * Fixed pool of reusable objects: a() lends one, a(item) gives it back. Lending from an empty
 * pool returns null.
 */
public final class bb<T> {
    private final T[] items;
    private int free;

    public bb(T[] items) {
        this.items = items;
        this.free = items.length;
    }

    public synchronized T a() {
        if (free == 0) {
            return null;
        }
        T item = items[--free];
        items[free] = null;
        return item;
    }

    public synchronized void a(T item) {
        if (item != null && free < items.length) {
            items[free++] = item;
        }
    }
}
