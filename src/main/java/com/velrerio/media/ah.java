package com.velrerio.media;

/**
 * Inclusive index range a..b; -1 marks an unset end.
 */
public class ah {
    public int a = -1;
    public int b = -1;

    public void a(int first, int last) {
        a = first;
        b = last;
    }

    /**
     * Number of indices in the range, e.g. 3..7 gives 5.
     */
    public int b() {
        return b - a + 1;
    }
}
