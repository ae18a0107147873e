// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.description;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Marks the source image with a named transformation that the image server applies (the app puts
 * the option into the image URL). Locally the image is the source's, unchanged.
 */
public class TransformationOption extends Description {

    private final String _option;
    private final Description _source;

    public TransformationOption(String option, Description source) {
        _option = option;
        _source = source;
    }

    public String option() {
        return _option;
    }

    public Description source() {
        return _source;
    }

    @Override
    public Bitmap bitmap() throws IOException {
        return _source.bitmap();
    }

    @Override
    protected String key() {
        return "option(" + _option + "," + _source.key() + ")";
    }
}
