/*
 * Decodes an image file at a stored path into a small RGB_565 bitmap for use as a texture.
 * renderBitmap first reads only the image bounds, then picks an integer sample size by comparing
 * the longer side with a size cap, and finally decodes the pixels.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydalia.ui.UiUtils;

public class FileBitmapLoader extends BaseTexture {
    String filePath;

    public FileBitmapLoader(String path) {
        filePath = path;
    }

    @Override
    protected Bitmap renderBitmap(MainGlView glView) {
        Context c = glView.getContext();
        // Without a context no cap can be computed, so nothing is decoded.
        if (c == null)
            return null;

        int maxLen = 0;
        // When kind is 1 the cap is a fixed 192 pixels above density 1.5 and 96 otherwise; any
        // other kind uses 96 dp converted to pixels.
        if (kind == 1) {
            if (MainGlView.density > 1.5f)
                maxLen = (int) (96 * 2);
            else maxLen = (int) (96 * 1);
        } else maxLen = UiUtils.dpToPx(c, 96);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int sampleSize = 0;
        if (opts.outHeight > opts.outWidth)
            sampleSize = opts.outHeight;
        else sampleSize = opts.outWidth;

        // Integer division: a 1000-pixel longer side against a 192 cap gives inSampleSize 5.
        // Images already within the cap keep the default sample size.
        if (sampleSize > maxLen)
            opts.inSampleSize = sampleSize / maxLen;

        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inDither = false;
        return BitmapFactory.decodeFile(filePath, opts);
    }
}
