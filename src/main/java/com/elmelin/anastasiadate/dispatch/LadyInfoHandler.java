package com.elmelin.anastasiadate.dispatch;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.images.description.TransformationOption;
import com.qulix.mdtlib.operation.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The photos a lady sent the logged-in client in chat, and how each is loaded: from the web API's
 * files of the two, with the options its screen asks for.
 */
public class LadyInfoHandler {

    /** The image server options a screen shows the chat photos with. */
    public interface TransformationOptionsProvider {
        List<ImageTransformationOption> options();
    }

    private final long _ladyId;
    private List<FullPhotoInfo> _chatPhotos = new ArrayList<FullPhotoInfo>();
    private TransformationOptionsProvider _optionsProvider;

    public LadyInfoHandler(long ladyId) {
        _ladyId = ladyId;
    }

    public void setOptionsProvider(TransformationOptionsProvider optionsProvider) {
        _optionsProvider = optionsProvider;
    }

    /** Loads the chat photos' base names; onLoaded runs (on the main thread) once they are stored. */
    public Operation loadChatPhotos(final Runnable onLoaded) {
        return ApiServer.instance().getPhotosBaseNames(String.valueOf(_ladyId), String.valueOf(clientId()), new ApiReceiver<List<String>>() {
            @Override
            public void receive(int code, List<String> baseNames, ErrorList errors) {
                if (code != 200 || baseNames == null)
                    return;
                List<FullPhotoInfo> photos = new ArrayList<FullPhotoInfo>();
                for (String baseName : baseNames)
                    photos.add(FullPhotoInfo.chatPhoto(baseName));
                _chatPhotos = photos;
                onLoaded.run();
            }
        }).inForeGround();
    }

    public List<FullPhotoInfo> chatPhotos() {
        return Collections.unmodifiableList(_chatPhotos);
    }

    /** Each chat photo's description by its base name. */
    public Map<String, Description> chatPhotoDescriptions() {
        Map<String, Description> descriptions = new LinkedHashMap<String, Description>();
        for (FullPhotoInfo photo : _chatPhotos)
            descriptions.put(photo.baseName(), chatPhotoDescription(photo.baseName()));
        return descriptions;
    }

    public Description chatPhotoDescription(String baseName) {
        Description image = new ImageFromUrl(ApiServer.instance().currentSettings().webApiHttps()
                + "/files/" + _ladyId + "/" + clientId() + "/" + baseName);
        if (_optionsProvider != null) {
            for (ImageTransformationOption option : _optionsProvider.options())
                image = new TransformationOption(option.key(), image);
        }
        return image;
    }

    private static long clientId() {
        return AuthManager.instance().currentUser() != null ? AuthManager.instance().currentUser().id() : 0;
    }
}
