package com.elmelin.anastasiadate;

/**
 * A named transformation that the image server applies to a photo; key() is the name the server
 * knows it by.
 */
public enum ImageTransformationOption {
    Thumbnail("thumbnail"),
    GalleryPreview("gallery-preview"),
    Gallery("gallery");

    private final String _key;

    ImageTransformationOption(String key) {
        _key = key;
    }

    public String key() {
        return _key;
    }
}
