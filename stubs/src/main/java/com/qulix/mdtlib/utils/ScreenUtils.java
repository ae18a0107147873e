// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.utils;

import android.content.Context;

/**
 * Screen metrics helpers.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Width of the display in pixels, in the current orientation. */
    public static int displayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
