package com.elmelin.anastasiadate.widget.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Asks other apps for the photo; the result comes to the activity with request code
 * GALLERY_REQUEST (the image's URI in the data) or CAMERA_REQUEST (the image in the given file).
 */
public class BasicCaptureController implements CaptureController {
    public static final int GALLERY_REQUEST = 7;
    public static final int CAMERA_REQUEST = 8;

    private final Activity _activity;

    public BasicCaptureController(Activity activity) {
        _activity = activity;
    }

    @Override
    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        _activity.startActivityForResult(intent, GALLERY_REQUEST);
    }

    @Override
    public void takePhoto(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        _activity.startActivityForResult(intent, CAMERA_REQUEST);
    }
}
