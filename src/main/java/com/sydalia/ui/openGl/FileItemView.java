package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.UnifiedFile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Thumbnail texture of a file on the router. A thumbnail stored with applyFileInfo (made from the
 * local copy just before it was uploaded and deleted) is used first; otherwise the image is
 * downloaded through the UnifiedFile and sampled down.
 */
public class FileItemView extends BaseTexture {

    /**
     * JPEG thumbnails of uploaded files, keyed by remote path plus name.
     */
    private static final HashMap<String, byte[]> thumbnails = new HashMap<String, byte[]>();

    private final UnifiedFile file;

    public FileItemView(UnifiedFile file) {
        this.file = file;
    }

    /**
     * Longest thumbnail side in pixels: 192 above density 1.5, else 96, as FileBitmapLoader uses.
     */
    private static int thumbnailSize() {
        return MainGlView.density > 1.5f ? 96 * 2 : 96;
    }

    @Override
    protected Bitmap renderBitmap(MainGlView view) {
        if (file == null) {
            return null;
        }
        if (file.target instanceof FileInfo) {
            byte[] stored;
            synchronized (thumbnails) {
                stored = thumbnails.get(key((FileInfo) file.target));
            }
            if (stored != null) {
                return BitmapFactory.decodeByteArray(stored, 0, stored.length);
            }
        }
        InputStream in = file.openInputStream();
        if (in == null) {
            return null;
        }
        try {
            byte[] data = UiUtils.readAllBytes(in);
            return data == null ? null : decodeSampled(data, thumbnailSize());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Decodes a local image file into a thumbnail-sized bitmap. A file that cannot be decoded
     * gives a 1x1 bitmap, so callers can always recycle the result.
     */
    public static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        Bitmap bitmap = null;
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, thumbnailSize());
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(path, opts);
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
        return bitmap;
    }

    /**
     * Keeps a JPEG copy of bitmap as the thumbnail of the remote file info, so the bitmap itself
     * can be recycled afterwards.
     */
    public static void applyFileInfo(Bitmap bitmap, FileInfo info) {
        if (bitmap == null || info == null || bitmap.isRecycled()) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        synchronized (thumbnails) {
            thumbnails.put(key(info), out.toByteArray());
        }
    }

    private static String key(FileInfo info) {
        return info.path + info.name;
    }

    private static Bitmap decodeSampled(byte[] data, int max) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, max);
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * Largest power of two that keeps the longer side at or above max, e.g. 4000 px for 192 gives
     * 16 (250 px); the texture code scales the rest of the way.
     */
    private static int sampleSize(int width, int height, int max) {
        int longest = Math.max(width, height);
        int sample = 1;
        while (longest / (sample * 2) >= max) {
            sample *= 2;
        }
        return sample;
    }
}
