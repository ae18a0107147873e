// Replacement for the maker's shared library com.elmelin.shared.android, written for this app from its callers.
package com.elmelin.shared.android.utils.images;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * An image behind a content or file URI.
 */
public class ImageFromUriRotator extends ImageRotator {
    private final Uri _uri;

    public ImageFromUriRotator(Context context, Uri uri) {
        super(context);
        _uri = uri;
    }

    @Override
    InputStream open() throws FileNotFoundException {
        return context().getContentResolver().openInputStream(_uri);
    }
}
