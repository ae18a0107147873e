// Replacement for the maker's shared library com.elmelin.shared.android, written for this app from its callers.
package com.elmelin.shared.android.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.elmelin.shared.android.data.images.ExternalImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares picked images for upload.
 */
public final class ImageUtils {
    /** The largest photo file that may be uploaded: 10 MB. */
    public static final long MAX_PHOTO_SIZE = 10L * 1024 * 1024;

    private ImageUtils() {
    }

    /**
     * The image copied into a temporary file of the app, turned upright by its EXIF orientation
     * (an upright image is copied byte for byte); null when it cannot be read.
     */
    public static ExternalImage getCorrectOrientedImage(ImageRotator rotator) {
        try {
            int degrees;
            try (InputStream input = rotator.open()) {
                degrees = degrees(new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            }
            File file = File.createTempFile("upload", ".jpg", rotator.context().getCacheDir());
            try (InputStream input = rotator.open(); OutputStream output = new FileOutputStream(file)) {
                if (degrees == 0) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1)
                        output.write(buffer, 0, count);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    if (bitmap == null) {
                        file.delete();
                        return null;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                            .compress(Bitmap.CompressFormat.JPEG, 90, output);
                }
            }
            return new ExternalImage(file);
        } catch (IOException e) {
            return null;
        }
    }

    private static int degrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Whether the image's file is at most MAX_PHOTO_SIZE bytes. */
    public static boolean isPhotoSizeAllowable(Context context, ExternalImage image) {
        return image.file().length() <= MAX_PHOTO_SIZE;
    }
}
