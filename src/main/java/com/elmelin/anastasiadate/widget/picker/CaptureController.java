package com.elmelin.anastasiadate.widget.picker;

import java.io.File;

/**
 * Starts picking a photo: from the gallery, or taken with the camera into a file.
 */
public interface CaptureController {
    void pickFromGallery();

    void takePhoto(File file);
}
