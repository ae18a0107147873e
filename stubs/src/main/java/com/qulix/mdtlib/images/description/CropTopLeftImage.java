// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.description;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * The top-left width x height part of the source image (less where the source is smaller).
 */
public class CropTopLeftImage extends Description {

    private final int _width;
    private final int _height;
    private final Description _source;

    public CropTopLeftImage(int width, int height, Description source) {
        _width = width;
        _height = height;
        _source = source;
    }

    @Override
    public Bitmap bitmap() throws IOException {
        Bitmap source = _source.bitmap();
        int width = Math.max(1, Math.min(_width, source.getWidth()));
        int height = Math.max(1, Math.min(_height, source.getHeight()));
        if (width == source.getWidth() && height == source.getHeight())
            return source;
        return Bitmap.createBitmap(source, 0, 0, width, height);
    }

    @Override
    protected String key() {
        return "crop(" + _width + "x" + _height + "," + _source.key() + ")";
    }
}
