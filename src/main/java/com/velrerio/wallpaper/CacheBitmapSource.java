/*
 * Supplies slideshow images by picking a random cache-index entry, loading it capped at 1024 by
 * 1024, and rotating it by its stored rotation. A missing index list or any caught failure,
 * including running out of memory, yields null.
 */
package com.velrerio.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import com.velrerio.cache.CacheIndex;
import com.velrerio.cache.CacheService;
import com.velrerio.media.BitmapLoader;
import com.velrerio.media.BitmapRotator;

import java.io.IOException;
import java.net.URISyntaxException;

public class CacheBitmapSource implements Slideshow.BitmapSource {
  @Override
  public Bitmap loadBitmap(Context context, int index) {
    CacheIndex ci = CacheService.getCacheIndex(context);

    if (ci.fileNames == null) {
      return null;
    }

    // Pick random image.
    int w = (int)(Math.random()*ci.fileNames.length);
    long id = ci.ids[w];
    String fileName = CacheService.BASE_DIR + ci.fileNames[w];

    Bitmap b = null;
    try {
      b = BitmapLoader.load(context, fileName, 1024, 1024, id, null);
      if (b != null) {
        b = BitmapRotator.rotate(b, ci.rotations[w]);
      }
    }
    catch (OutOfMemoryError ex) {
    }
    catch (IOException ie) {
    }
    catch (URISyntaxException ue) {
    }

    return b;
  }
}
