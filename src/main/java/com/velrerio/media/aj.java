package com.velrerio.media;

/**
 * Places item index of a grid: writes the item's top-left position into out, given the item
 * width and height.
 */
public interface aj {
    void a(int index, int itemWidth, int itemHeight, Vector3 out);
}
