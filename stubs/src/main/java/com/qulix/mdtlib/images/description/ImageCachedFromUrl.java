// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.description;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.IOException;

/**
 * The same image as its source, kept in a shared in-memory cache, so producing it again (for
 * example when a page comes back into view) does not fetch or transform it again.
 */
public class ImageCachedFromUrl extends Description {

    private static final LruCache<String, Bitmap> _cache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    private final Description _source;

    public ImageCachedFromUrl(Description source) {
        _source = source;
    }

    @Override
    public Bitmap bitmap() throws IOException {
        String key = _source.key();
        Bitmap bitmap = _cache.get(key);
        if (bitmap == null) {
            bitmap = _source.bitmap();
            _cache.put(key, bitmap);
        }
        return bitmap;
    }

    @Override
    protected String key() {
        return _source.key();
    }
}
