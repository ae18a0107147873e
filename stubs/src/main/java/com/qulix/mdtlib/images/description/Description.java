// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.description;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Describes an image: where it comes from and how it is transformed. Descriptions nest, each
 * transformation holding the description of its source image.
 */
public abstract class Description {

    /**
     * Produces the bitmap. It may block on network or decoding, so it must not run on the main
     * thread. Never returns null: a failure throws.
     */
    public abstract Bitmap bitmap() throws IOException;

    /** Identifies the image this description produces; equal keys mean equal images. */
    protected abstract String key();

    @Override
    public String toString() {
        return key();
    }

    /** The bitmap scaled by the given factor, each side at least one pixel. */
    static Bitmap scaled(Bitmap source, float scale) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
