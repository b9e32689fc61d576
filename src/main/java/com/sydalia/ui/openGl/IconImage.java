package com.sydalia.ui.openGl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydalia.ui.UiUtils;

/**
 * Icon texture read from a drawable resource or from an asset path. The bitmap keeps its alpha,
 * since icons are drawn blended.
 */
public class IconImage extends BaseTexture {
    private final int resId;
    private final String assetPath;

    public IconImage(int resId) {
        this.resId = resId;
        this.assetPath = null;
    }

    public IconImage(String assetPath) {
        this.resId = 0;
        this.assetPath = assetPath;
    }

    @Override
    protected Bitmap renderBitmap(MainGlView view) {
        Context c = view.getContext();
        if (c == null) {
            return null;
        }
        if (assetPath != null) {
            return UiUtils.decodeAssetBitmap(c, assetPath);
        }
        return BitmapFactory.decodeResource(c.getResources(), resId);
    }
}
