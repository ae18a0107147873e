package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.dispatch.server.ApiServer;

/**
 * The URL of the thumbnail the image server makes of a lady's photo, by the photo's base name.
 */
public class ThumbnailUrlConstructor implements ImageUrlConstructor {
    private final long _ladyId;
    private final String _baseName;

    public ThumbnailUrlConstructor(long ladyId, String baseName) {
        _ladyId = ladyId;
        _baseName = baseName;
    }

    @Override
    public String construct() {
        return ApiServer.instance().currentSettings().serverUrlHttps() + "/content/thumbnails/" + _ladyId + "/" + _baseName;
    }
}
