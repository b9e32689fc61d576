package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.UnifiedFile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Thumbnail texture of a file on the router. A thumbnail stored with applyFileInfo (made from the
 * local copy just before it was uploaded and deleted) is used first; otherwise the image is
 * downloaded through the UnifiedFile and scaled down.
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
        if (file.target instanceof FileInfo) {
            byte[] stored;
            synchronized (thumbnails) {
                stored = thumbnails.get(key((FileInfo) file.target));
            }
            if (stored != null) {
                return BitmapFactory.decodeByteArray(stored, 0, stored.length);
            }
        }
        try (InputStream in = file.openInputStream()) {
            return in == null ? null : UiUtils.decodeStreamToMaxSize(in, thumbnailSize());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes a local image file into a thumbnail-sized bitmap. A file that cannot be decoded
     * gives a 1x1 bitmap, so callers can always recycle the result.
     */
    public static Bitmap decodeThumbnail(String path) {
        Bitmap bitmap = null;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = UiUtils.decodeStreamToMaxSize(in, thumbnailSize());
        } catch (IOException e) {
            e.printStackTrace();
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
}
