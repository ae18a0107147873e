package com.elmelin.anastasiadate.utils;

import android.util.Log;

/**
 * Logs when a screen controller is created, activated and deactivated.
 */
public final class ControllerLifecycleLogger {
    private static final String TAG = "ControllerLifecycle";

    private ControllerLifecycleLogger() {
    }

    /** The controller's class name and identity, e.g. "ProfileInterviewViewController@1a2b3c". */
    public static String getClassInfo(Object controller) {
        return controller.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(controller));
    }

    public static void logCreating(String classInfo) {
        Log.d(TAG, "creating " + classInfo);
    }

    public static void logActivating(String classInfo) {
        Log.d(TAG, "activating " + classInfo);
    }

    public static void logDeactivating(String classInfo) {
        Log.d(TAG, "deactivating " + classInfo);
    }
}
