package com.elmelin.anastasiadate.utils.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * A service that shows a progress indicator with a text over an activity while work goes on in
 * the background (for example a sign-in in another app), until it is stopped.
 */
public class BackgroundActivityIndicator {

    private final WeakHashMap<Activity, Dialog> _indicators = new WeakHashMap<Activity, Dialog>();

    public void startIndicatingActivity(Activity activity, String text) {
        stopIndicatingActivity(activity);
        if (activity.isFinishing())
            return;

        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView label = new TextView(activity);
        label.setText(text);
        label.setPadding(padding, 0, 0, 0);
        layout.addView(label);

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        _indicators.put(activity, dialog);
    }

    public void stopIndicatingActivity(Activity activity) {
        Dialog dialog = _indicators.remove(activity);
        if (dialog == null || !dialog.isShowing())
            return;
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The activity's window is already gone.
        }
    }
}
