package com.elmelin.anastasiadate.dispatch;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.profile.ClientProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.shared.android.data.images.ExternalImage;
import com.qulix.mdtlib.operation.CompositeOperation;

/**
 * Uploads a photo with the indicator, puts the stored photo into slot index of the client's
 * photos and saves the profile, then asks for the client again. A failed upload goes to the
 * controller's error handling.
 */
public class SaveClientProfilePhoto extends CompositeOperation {

    public SaveClientProfilePhoto(final BasicViewControllerWithReloadAndErrorHandler<?, ?> controller, final int index, ExternalImage image,
                                  SavePhotoWithIndicator.ProgressIndicator indicator, final SavePhotoWithIndicator.PhotoSavedListener listener) {
        setSlave(new SavePhotoWithIndicator(image, indicator, new ApiReceiver<String>() {
            @Override
            public void receive(int code, String photo, ErrorList errors) {
                if (code != 200 || photo == null) {
                    if (code != 0)
                        controller.handleError(code, errors);
                    listener.errorOccurred();
                    return;
                }
                ClientProfileManager.instance().setPhoto(index, photo);
                listener.photoSaved();
                setSlave(ClientProfileUpdater.refreshingClient(controller).saveProfileInfo());
            }
        }));
    }
}
