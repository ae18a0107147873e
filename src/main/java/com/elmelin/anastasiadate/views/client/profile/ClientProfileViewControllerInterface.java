package com.elmelin.anastasiadate.views.client.profile;

import com.elmelin.anastasiadate.data.client.ProfileParameter;
import com.elmelin.anastasiadate.widget.picker.CameraImageHolder;
import com.qulix.mdtlib.views.interfaces.ViewController;

import java.util.List;

/**
 * What the client profile screen's view asks of its controller.
 */
public interface ClientProfileViewControllerInterface extends ViewController, CameraImageHolder {
    void onPhotoClicked();

    void onDummyClicked();

    void onRemovePhoto();

    void updateFirstName(String firstName);

    /** The parameter rows, in display order; null until the profile has loaded. */
    List<ProfileParameter> parameters();

    int currentIndex();

    /** Drops the photo waiting for upload, deleting its file. */
    void resetNeedUpload();

    String userName();
}
