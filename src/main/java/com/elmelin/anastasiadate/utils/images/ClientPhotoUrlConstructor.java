package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.images.description.TransformationOption;

import java.util.List;

/**
 * The URL of one of a client's photos on the current server: the client's photos folder followed
 * by the postfix (by default the photo's name).
 */
public class ClientPhotoUrlConstructor implements UrlConstructor {
    private final long _clientId;
    private final String _photo;

    public ClientPhotoUrlConstructor(long clientId, String photo) {
        _clientId = clientId;
        _photo = photo;
    }

    protected String postfix() {
        return _photo;
    }

    @Override
    public String construct() {
        return ApiServer.instance().currentSettings().clientHost() + "/clients/" + _clientId + "/photos/" + postfix();
    }

    /** The photo with the image server's transformations applied, in the given order. */
    public Description descriptionWithOption(List<ImageTransformationOption> options) {
        Description description = new ImageFromUrl(construct());
        for (ImageTransformationOption option : options)
            description = new TransformationOption(option.key(), description);
        return description;
    }
}
