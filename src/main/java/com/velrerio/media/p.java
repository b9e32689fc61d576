package com.velrerio.media;

/**
 * Animation state of one tile.
 */
public class p {
}
