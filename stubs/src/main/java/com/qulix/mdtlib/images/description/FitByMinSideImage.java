// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.description;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * The source image scaled, keeping its proportions, so that it covers width x height: the side
 * that is shorter relative to the rectangle matches it exactly, and the other side may overflow.
 * Usually followed by a crop.
 */
public class FitByMinSideImage extends Description {

    private final int _width;
    private final int _height;
    private final Description _source;

    public FitByMinSideImage(int width, int height, Description source) {
        _width = width;
        _height = height;
        _source = source;
    }

    @Override
    public Bitmap bitmap() throws IOException {
        Bitmap source = _source.bitmap();
        float scale = Math.max((float) _width / source.getWidth(), (float) _height / source.getHeight());
        if (scale == 1)
            return source;
        return scaled(source, scale);
    }

    @Override
    protected String key() {
        return "cover(" + _width + "x" + _height + "," + _source.key() + ")";
    }
}
