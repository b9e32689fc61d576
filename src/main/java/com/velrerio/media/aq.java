package com.velrerio.media;

import java.util.ArrayList;

/**
 * Set of selected item indices; c() empties it.
 */
public class aq {
    private final ArrayList<Integer> indices = new ArrayList<Integer>();

    public void c() {
        indices.clear();
    }
}
