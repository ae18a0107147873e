package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.data.smiley.ExtendedSmiley;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;

/**
 * The URL of an extended (animated) smiley's image on the current server.
 */
public class SmileyUrlConstructor implements UrlConstructor {
    private final ExtendedSmiley _smiley;

    public SmileyUrlConstructor(ExtendedSmiley smiley) {
        _smiley = smiley;
    }

    @Override
    public String construct() {
        return ApiServer.instance().currentSettings().serverUrlHttps() + "/content/smiles/extended/" + _smiley.id() + ".gif";
    }
}
