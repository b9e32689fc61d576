package com.velrerio.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Decodes an image file or content URI, sampled down so that it fits maxWidth x maxHeight.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * location is a file path, a file:// URI or a content:// URI. id names the cache entry the
     * image belongs to and is only used in error messages. options may be null.
     */
    public static Bitmap load(Context context, String location, int maxWidth, int maxHeight, long id,
            BitmapFactory.Options options) throws IOException, URISyntaxException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(context, location);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + location + " (entry " + id + ")");
        }
        // Halves until both sides fit, e.g. 4000x3000 into 1024x1024 gives a sample size of 4.
        int sample = 1;
        while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        in = open(context, location);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    private static InputStream open(Context context, String location) throws IOException, URISyntaxException {
        if (location.startsWith("content://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(location));
            if (in == null) {
                throw new IOException("cannot open " + location);
            }
            return in;
        }
        String path = location;
        if (location.startsWith("file:")) {
            path = new URI(location).getPath();
        }
        return new FileInputStream(path);
    }
}
