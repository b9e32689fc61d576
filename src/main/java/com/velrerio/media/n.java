package com.velrerio.media;

/**
 * One tile slot of the media view. i() marks it to be filled again.
 */
public class n {
    private boolean dirty;

    public void i() {
        dirty = true;
    }
}
