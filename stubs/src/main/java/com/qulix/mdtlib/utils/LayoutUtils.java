// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Layout helpers.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /** Inflates a layout resource without a parent. */
    public static View inflateLayout(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Converts a size in pixels to density-independent pixels, rounded to the nearest whole dp.
     * For example, 300 px at density 2.0 gives 150.
     */
    public static int dpFromPx(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(px / density);
    }
}
