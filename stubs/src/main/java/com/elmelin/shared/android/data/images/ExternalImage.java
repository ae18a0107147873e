// Replacement for the maker's shared library com.elmelin.shared.android, written for this app from its callers.
package com.elmelin.shared.android.data.images;

import java.io.File;

/**
 * An image picked outside the app, kept as a JPEG file of the app's own until it is uploaded.
 */
public class ExternalImage {
    private final File _file;

    public ExternalImage(File file) {
        _file = file;
    }

    public File file() {
        return _file;
    }

    public String mimeType() {
        return "image/jpeg";
    }
}
