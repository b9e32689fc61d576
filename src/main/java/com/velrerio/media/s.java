package com.velrerio.media;

/**
 * Bounds of the media view: size, item size, zoom and scroll position.
 */
public class s {
    /** Height given to the constructor. */
    public int height;
    /** Width given to the constructor. */
    public int width;
    /** Zoom the layout was made for. */
    public float layoutZoom = 1f;
    /** Current zoom; zoom / layoutZoom is the relative zoom. */
    public float zoom = 1f;
    /** Item height used by the layouts. */
    public int itemHeight;
    /** Item width used by the layouts. */
    public int itemWidth;
    private final int left;
    private final int top;
    private float scrollX;
    private float scrollY;

    public s(int x, int y, int width, int height) {
        left = x;
        top = y;
        this.width = width;
        this.height = height;
        itemWidth = width;
        itemHeight = height;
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
