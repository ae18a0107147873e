/*
 * Holds a context and, on each show call, builds and shows a new alert with the
 * profile-unavailable message and an OK button.
 */
package com.elmelin.anastasiadate.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.elmelin.anastasiadate.R;

/** Tells that the lady's profile can't be shown any more. */
public class ProfileUnavailableDialog {
    private final Context _context;

    public ProfileUnavailableDialog(Context context) {
        _context = context;
    }

    public void show() {
        // The null listener leaves OK with the default behaviour of just closing the dialog.
        new AlertDialog.Builder(_context).setMessage(R.string.profile_unavailable_message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
