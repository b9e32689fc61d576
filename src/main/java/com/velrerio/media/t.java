package com.velrerio.media;

/**
 * Camera of the media view; it looks at the area described by the view bounds.
 */
public class t {
    private final s bounds;

    public t(s bounds) {
        this.bounds = bounds;
    }
}
