package com.velrerio.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns a bitmap by a multiple of 90 degrees.
 */
public final class BitmapRotator {

    private BitmapRotator() {
    }

    /**
     * Returns the bitmap turned clockwise by degrees; 0 (or a full turn) returns it unchanged.
     * When a new bitmap is made, the source is recycled.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        degrees = ((degrees % 360) + 360) % 360;
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
