/*
 * Shows a list dialog of photo sources and turns the tapped row into a call. The gallery and
 * camera rows go to the capture controller, and the camera row also takes a file from the image
 * holder. A third row, for removal, exists only when a remove listener was given.
 */
package com.elmelin.anastasiadate.widget.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.R;

/**
 * A dialog choosing where a photo comes from: the gallery or the camera, and, given a remove
 * listener, removing the current photo.
 */
public class PhotoSourcePicker {

    public interface OnRemovePhotoListener {
        void onRemovePhoto();
    }

    private final Activity _activity;
    private final CaptureController _captureController;
    private final CameraImageHolder _imageHolder;
    private final OnRemovePhotoListener _removeListener;

    public PhotoSourcePicker(Activity activity, CaptureController captureController, CameraImageHolder imageHolder) {
        // With no remove listener, show() offers two rows, so the remove branch in onClick is
        // never reached.
        this(activity, captureController, imageHolder, null);
    }

    public PhotoSourcePicker(Activity activity, CaptureController captureController, CameraImageHolder imageHolder, OnRemovePhotoListener removeListener) {
        _activity = activity;
        _captureController = captureController;
        _imageHolder = imageHolder;
        _removeListener = removeListener;
    }

    public void show() {
        // The rows' order matters: onClick maps index 0 to the gallery, 1 to the camera and any
        // other index to removal.
        String[] sources = _removeListener == null
                ? new String[]{_activity.getString(R.string.photo_source_gallery), _activity.getString(R.string.photo_source_camera)}
                : new String[]{_activity.getString(R.string.photo_source_gallery), _activity.getString(R.string.photo_source_camera),
                _activity.getString(R.string.photo_source_remove)};
        new AlertDialog.Builder(_activity)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            _captureController.pickFromGallery();
                        else if (which == 1)
                            _captureController.takePhoto(_imageHolder.fileToSave());
                        else
                            _removeListener.onRemovePhoto();
                    }
                })
                .show();
    }
}
