package com.velrerio.media;

/**
 * Buffer of the tile slots filled for the current frame.
 */
public class o {
}
