// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.description;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * The source image scaled down, keeping its proportions, until it fits in width x height. An image
 * that already fits is left as it is.
 */
public class ResizeToFitInRect extends Description {

    public final int width;
    public final int height;
    private final Description _source;

    public ResizeToFitInRect(int width, int height, Description source) {
        this.width = width;
        this.height = height;
        _source = source;
    }

    /** The description of the image before resizing. */
    public Description originalImage() {
        return _source;
    }

    @Override
    public Bitmap bitmap() throws IOException {
        Bitmap source = _source.bitmap();
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        if (scale >= 1)
            return source;
        return scaled(source, scale);
    }

    @Override
    protected String key() {
        return "fit(" + width + "x" + height + "," + _source.key() + ")";
    }
}
