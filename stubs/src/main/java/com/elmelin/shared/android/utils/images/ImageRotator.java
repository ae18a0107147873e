// Replacement for the maker's shared library com.elmelin.shared.android, written for this app from its callers.
package com.elmelin.shared.android.utils.images;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of an image's bytes, read once for its orientation and once for its pixels.
 */
public abstract class ImageRotator {
    private final Context _context;

    protected ImageRotator(Context context) {
        _context = context;
    }

    Context context() {
        return _context;
    }

    /** A new stream of the image's bytes. */
    abstract InputStream open() throws IOException;
}
