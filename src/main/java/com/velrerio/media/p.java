package com.velrerio.media;

/**
 * Animation state of one tile: position, alpha and selection.
 */
public class p {
    private final Vector3 position = new Vector3();
    private float alpha = 1f;
    private boolean selected;
}
