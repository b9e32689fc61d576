package com.velrerio.media;

import android.graphics.Bitmap;

/**
 * Bitmap size limit: a(bitmap, max) scales a bitmap down so that its longer side is at most max,
 * keeping the aspect ratio. A bitmap that already fits is returned as it is, so callers compare
 * the result with the argument before recycling.
 */
public final class bq {

    private bq() {
    }

    public static Bitmap a(Bitmap bitmap, int max) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= max || max <= 0) {
            return bitmap;
        }
        // e.g. 2000x1000 with max 1024 gives 1024x512.
        float scale = max / (float) longest;
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
