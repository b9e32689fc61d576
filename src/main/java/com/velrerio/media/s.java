package com.velrerio.media;

/**
 * Bounds of the media view: size, item size, zoom and scroll position.
 */
public class s {
    /** Height given to the constructor. */
    public int p;
    /** Width given to the constructor. */
    public int q;
    /** Zoom the layout was made for. */
    public float t = 1f;
    /** Current zoom; u / t is the relative zoom. */
    public float u = 1f;
    /** Item height used by the layouts. */
    public int r_2;
    /** Item width used by the layouts. */
    public int s;
    private final int left;
    private final int top;
    private float scrollX;
    private float scrollY;

    public s(int x, int y, int width, int height) {
        left = x;
        top = y;
        q = width;
        p = height;
        s = width;
        r_2 = height;
    }

    /** Sets the horizontal scroll position. */
    public void a(float x) {
        scrollX = x;
    }

    /** Sets the vertical scroll position. */
    public void b(float y) {
        scrollY = y;
    }

}
