package com.velrerio.media;

import java.util.ArrayList;

/**
 * Buffer of the tile slots filled for the current frame.
 */
public class o {
    private final ArrayList<n> slots = new ArrayList<n>();
}
