package com.velrerio.media;

/**
 * Row-major grid layout: a columns, b pixels between columns and c pixels between rows.
 */
public class y implements aj {
    public int a;
    public int b;
    public int c;

    public y(int columns) {
        a = columns;
    }

    @Override
    public void a(int index, int itemWidth, int itemHeight, Vector3 out) {
        int columns = a > 0 ? a : 1;
        int column = index % columns;
        int row = index / columns;
        // e.g. 4 columns, 100x80 items, b 10, c 20: index 5 sits at (110, 100).
        out.set(column * (itemWidth + b), row * (itemHeight + c), 0f);
    }
}
