/*
 * Turns a bitmap into a darkened, blurred cover image of the target size. Its opacity fades toward
 * the right edge after column 96 of the cropped picture. renderBitmap crops the picture around its
 * centre to the target's aspect ratio, blurs it with two passes of a nine-pixel box blur, then
 * scales it onto an ARGB_8888 bitmap of the target size. Each boxBlur pass blurs rows and writes
 * them transposed, so two passes blur both axes and restore the original layout.
 */
package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import com.velrerio.media.bq;

public class ThumbnailBlur extends BaseTexture {
    private final Bitmap source;
    private final int targetWidth;
    private final int targetHeight;
    /**
     * Fallback source used when no bitmap was given; cleared after each render.
     */
    private BaseTexture sourceProvider;

    public ThumbnailBlur(Bitmap bitmap, int targetWidth, int targetHeight) {
        source = bitmap;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        sourceProvider = null;
    }

    /**
     * Returns null when there is neither a bitmap nor a provider result. When bq.a(bitmap, 128)
     * returns a different bitmap, the one passed in is recycled and replaced.
     */
    @Override
    protected android.graphics.Bitmap renderBitmap(MainGlView view) {
        Bitmap bitmap = source;
        if (bitmap == null) {
            if (sourceProvider != null) {
                bitmap = sourceProvider.renderBitmap(view);
                if (bitmap == null) {
                    return null;
                }
            } else {
                return null;
            }
        }
        Bitmap resized = bq.a(bitmap, 128);
        if (bitmap != resized) {
            bitmap.recycle();
            bitmap = resized;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int targetWidth = this.targetWidth;
        final int targetHeight = this.targetHeight;
        final float sx = width / (float) targetWidth;
        final float sy = height / (float) targetHeight;
        int rx = 0;
        int ry = 0;
        final float gsc;
        // sx < sy means the picture is relatively taller than the target, so full width is kept
        // and a centred band of targetHeight * sx rows is cut. 128x128 into 200x100 gives sx 0.64,
        // a 64-row band from row 32, and gsc 1.5625, which scales 128x64 up to 200x100.
        if (sx < sy) {
            final int destWidth = width;
            final int destHeight = (int) (targetHeight * sx);
            final int offset = (height - destHeight) / 2;
            gsc = 1.0f / sx;
            ry = offset;
            final int[] destPixels = new int[destWidth * destHeight];
            final int[] outPixels = new int[destWidth * destHeight];
            bitmap.getPixels(destPixels, 0, destWidth, rx, ry, destWidth, destHeight);
            boxBlur(destPixels, outPixels, destWidth, destHeight, destWidth);
            // This pass runs over the transposed rows, whose rows are the original columns. Its
            // alpha ramp from 96 therefore fades columns toward the right and replaces the alpha
            // written by the first pass.
            boxBlur(outPixels, destPixels, destHeight, destWidth, 96);
            bitmap = Bitmap.createBitmap(destPixels, destWidth, destHeight, Bitmap.Config.ARGB_8888);
            final Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(targetBitmap);
            final Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // Multiplies each RGB channel by 0xaa / 0xff, about two thirds, darkening the blur.
            paint.setColorFilter(new LightingColorFilter(0xffaaaaaa, 0));
            canvas.scale(gsc, gsc);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap.recycle();
            bitmap = targetBitmap;
        } else {
            final int destWidth = (int) (targetWidth * sy);
            final int destHeight = height;
            final int offset = (width - destWidth) / 2;
            rx = offset;
            gsc = 1.0f / sy;
            final int[] destPixels = new int[destWidth * destHeight];
            final int[] outPixels = new int[destWidth * destHeight];
            bitmap.getPixels(destPixels, 0, destWidth, rx, ry, destWidth, destHeight);
            boxBlur(destPixels, outPixels, destWidth, destHeight, destWidth);
            boxBlur(outPixels, destPixels, destHeight, destWidth, 96);
            bitmap = Bitmap.createBitmap(destPixels, destWidth, destHeight, Bitmap.Config.ARGB_8888);
            final Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(targetBitmap);
            final Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setColorFilter(new LightingColorFilter(0xffaaaaaa, 0));
            canvas.scale(gsc, gsc);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap.recycle();
            bitmap = targetBitmap;
        }
        sourceProvider = null;
        return bitmap;
    }


    /**
     * Holds i / 9 for every sum of nine 8-bit channel values; the largest, 9 * 255 = 2295, fits
     * below 256 * 9 = 2304.
     */
    private final static int[] divTable = new int[256 * 9];
    static {
        for (int i = 256 * 9 - 1; i >= 0; i--) {
            divTable[i] = i / 9;
        }
    }
    /**
     * Averages each pixel with four neighbours on either side in its row, taking window indices
     * from com.velrerio.media.r.a. Pixel (x, y) goes to dest[x * height + y]. Rows at or past
     * alphaOffset get alpha 255 * (height - y - 1) / (height - alphaOffset): row 112 of 128 with
     * offset 96 gives 119, and the last row gives 0.
     */
    private static void boxBlur(int[] source, int[] dest, int width, int height, int alphaOffset) {
        int sum_r, sum_g, sum_b;
        int index = 0;
        int yIndex = 0;
        for (int y = 0; y < height; ++y) {
            sum_r = sum_g = sum_b = 0;
            // Seeds the window sums for x = 0 from offsets -4 to 4.
            for (int k = -4; k <= 4; k++) {
                int[] sourceIndices = source;
                int s0 = yIndex + com.velrerio.media.r.a(k, 0, width - 1);
                int srcPixel = sourceIndices[s0];
                sum_r += (srcPixel & 0x00ff0000) >> 16;
                sum_g += (srcPixel & 0x0000ff00) >> 8;
                sum_b += (srcPixel & 0x000000ff);
            }
            int alpha = (y < alphaOffset) ? 0xFF : 0xFF * (height - y - 1) / (height - alphaOffset);
            index = y;
            for (int x = 0; x != width; ++x) {
                dest[index] = (alpha << 24) | (divTable[sum_r] << 16) | (divTable[sum_g] << 8) | divTable[sum_b];
                // Add the value coming into the window and remove the value
                // going out.
                int p1 = source[yIndex + com.velrerio.media.r.a(x - 4, 0, width - 1)];
                int p2 = source[yIndex + com.velrerio.media.r.a(x + 4 + 1, 0, width - 1)];
                // The window moves from x - 4..x + 4 to x - 3..x + 5: p1 leaves and p2 enters, one
                // channel at a time.
                sum_r += ((p2 & 0x00ff0000) - (p1 & 0x00ff0000)) >> 16;
                sum_g += ((p2 & 0x0000ff00) - (p1 & 0x0000ff00)) >> 8;
                sum_b += ((p2 & 0x000000ff) - (p1 & 0x000000ff));
                // Stepping by height writes this source row as a column of dest.
                index += height; // Move to next position.
            }
            yIndex += width;
        }
    }
}
