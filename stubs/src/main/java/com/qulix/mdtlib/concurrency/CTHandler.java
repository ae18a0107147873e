// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.concurrency;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts tasks to the main (UI) thread's looper.
 */
public final class CTHandler {

    private CTHandler() {
    }

    public static void post(Runnable task) {
        handler().post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    private static Handler handler() {
        // A fresh Handler each time, so it always targets the current main looper.
        return new Handler(Looper.getMainLooper());
    }
}
