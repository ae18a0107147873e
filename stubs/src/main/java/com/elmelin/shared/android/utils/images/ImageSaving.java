// Replacement for the maker's shared library com.elmelin.shared.android, written for this app from its callers.
package com.elmelin.shared.android.utils.images;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Chooses where a new photo is written: in a folder named after the app, in the app's external
 * pictures folder when external storage may be used, else in its cache.
 */
public class ImageSaving {
    private final String _folderName;

    public ImageSaving(String folderName) {
        _folderName = folderName;
    }

    /** A new file name for a JPEG photo; its folder is created. */
    public File prepareImagePath(Context context, boolean externalStorageAvailable) {
        File base = externalStorageAvailable ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        if (base == null)
            base = context.getCacheDir();
        File folder = new File(base, _folderName);
        folder.mkdirs();
        return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
