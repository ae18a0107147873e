package com.elmelin.anastasiadate.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Helpers for the device's media.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    /** Asks the media scanner to add the file to the gallery; a null file is ignored. */
    public static void addToGallery(Activity activity, File file) {
        if (file == null)
            return;
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(file));
        activity.sendBroadcast(scan);
    }
}
