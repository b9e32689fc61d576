package com.velrerio.cache;

import android.content.Context;
import android.media.ExifInterface;

import com.sydalia.ui.UiUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Indexes the photos kept in the app's picture cache folder (the "Cache" group of the desktop).
 */
public final class CacheService {

    /** Folder of the cached photos, with a trailing slash. */
    public static final String BASE_DIR = UiUtils.picDirectory + "/";

    private CacheService() {
    }

    /**
     * Lists the JPEG files in BASE_DIR in name order. The id of a photo is its modification time,
     * and its rotation comes from the EXIF orientation.
     */
    public static CacheIndex getCacheIndex(Context context) {
        CacheIndex index = new CacheIndex();
        String[] names = new File(BASE_DIR).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lower = name.toLowerCase();
                return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
            }
        });
        if (names == null || names.length == 0) {
            return index;
        }
        Arrays.sort(names);
        index.fileNames = names;
        index.ids = new long[names.length];
        index.rotations = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            File f = new File(BASE_DIR + names[i]);
            index.ids[i] = f.lastModified();
            index.rotations[i] = readRotation(f.getAbsolutePath());
        }
        return index;
    }

    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
