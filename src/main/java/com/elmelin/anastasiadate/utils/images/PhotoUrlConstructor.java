package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.dispatch.server.ApiServer;

/**
 * The URL of a lady's photo by its base name on the current server, which the image server
 * transforms.
 */
public class PhotoUrlConstructor implements ImageUrlConstructor {
    private final long _ladyId;
    private final String _baseName;

    public PhotoUrlConstructor(long ladyId, String baseName) {
        _ladyId = ladyId;
        _baseName = baseName;
    }

    @Override
    public String construct() {
        return ApiServer.instance().currentSettings().serverUrlHttps() + "/content/photos/" + _ladyId + "/" + _baseName;
    }
}
