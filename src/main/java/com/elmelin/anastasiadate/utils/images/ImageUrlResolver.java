package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;

/**
 * Picks an image's URL: the one built from its base name when the image server transforms images,
 * otherwise the plain URL the API gave.
 */
public class ImageUrlResolver {
    private final UrlConstructor _constructor;
    private final String _url;

    public ImageUrlResolver(UrlConstructor constructor, String url) {
        _constructor = constructor;
        _url = url;
    }

    public boolean transformedOnServer() {
        return ConfigurationManager.instance().imageTransformationOnServerEnabled();
    }

    public String url() {
        return transformedOnServer() ? _constructor.construct() : _url;
    }
}
