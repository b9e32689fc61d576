package com.velrerio.media;

import android.content.Context;

/**
 * Draws the tiles of the media view: it holds the view bounds, the item cell, the slot buffer and
 * the per-tile slots and states it draws from.
 */
public class u {
    private final Context context;
    private final s bounds;
    private final v cell;
    private final o buffer;
    private final n[] slots;
    private final p[] states;

    public u(Context context, s bounds, v cell, o buffer, n[] slots, p[] states) {
        this.context = context;
        this.bounds = bounds;
        this.cell = cell;
        this.buffer = buffer;
        this.slots = slots;
        this.states = states;
    }
}
