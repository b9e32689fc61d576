package com.velrerio.media;

/**
 * One media item shown by the media view.
 */
public class au {
}
