package com.elmelin.anastasiadate.utils;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Small widgets built in code.
 */
public final class WidgetUtils {
    private WidgetUtils() {
    }

    /** A spinning progress bar, tagged "progress_bar" so that its holder can find it. */
    public static ProgressBar progressBar(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setTag("progress_bar");
        return progressBar;
    }
}
