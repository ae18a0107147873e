// Replacement for the maker's shared library com.elmelin.shared.android, written for this app from its callers.
package com.elmelin.shared.android.utils.images;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * An image in a file.
 */
public class ImageFromFileRotator extends ImageRotator {
    private final File _file;

    public ImageFromFileRotator(Context context, File file) {
        super(context);
        _file = file;
    }

    @Override
    InputStream open() throws FileNotFoundException {
        return new FileInputStream(_file);
    }
}
