package com.velrerio.media;

/**
 * Size of one item cell of the media view, in pixels.
 */
public class v {
    private final int width;
    private final int height;

    public v(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
