package com.elmelin.anastasiadate.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks and asks for the permissions the app needs.
 */
public final class PermissionManager {
    public static final int READ_MEDIA_REQUEST = 3;
    public static final int DIRECT_CALL_REQUEST = 4;

    private PermissionManager() {
    }

    /** The permission that reads the user's images: READ_MEDIA_IMAGES from API 33, else READ_EXTERNAL_STORAGE. */
    private static String readMediaPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean isReadMediaPermissionsGranted(Context context) {
        return context.checkSelfPermission(readMediaPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when reading images is allowed; otherwise asks for it (the answer comes to the
     * activity's onRequestPermissionsResult with READ_MEDIA_REQUEST) and returns false.
     */
    public static boolean checkReadMediaPermission(Activity activity) {
        if (isReadMediaPermissionsGranted(activity))
            return true;
        activity.requestPermissions(new String[]{readMediaPermission()}, READ_MEDIA_REQUEST);
        return false;
    }

    /**
     * True when phone calls are allowed; otherwise asks for it (the answer comes to the activity's
     * onRequestPermissionsResult with DIRECT_CALL_REQUEST) and returns false.
     */
    public static boolean checkDirectCallPermission(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            return true;
        activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, DIRECT_CALL_REQUEST);
        return false;
    }

    /** True when the answer is to the call permission request and grants it. */
    public static boolean isDirectCallPermissionsAccepted(int requestCode, int[] grantResults) {
        return requestCode == DIRECT_CALL_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
