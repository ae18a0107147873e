package com.elmelin.anastasiadate.billing.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's alert dialogs.
 */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    /** An extra button of a dialog: its title and what it does. */
    public static class ActionInfo {
        private final String _title;
        private final Runnable _action;

        public ActionInfo(String title, Runnable action) {
            _title = title;
            _action = action;
        }

        public String title() {
            return _title;
        }

        public Runnable action() {
            return _action;
        }
    }

    /** A dialog showing the given layout; back closes it. */
    public static AlertDialog create(Context context, int layoutId) {
        return new AlertDialog.Builder(context)
                .setView(layoutId)
                .setCancelable(true)
                .create();
    }

    /** A message with an OK button. */
    public static AlertDialog create(Context context, String title, String message) {
        return builder(context, title, message).create();
    }

    /** A message with an OK button and a button that runs action. */
    public static AlertDialog create(Context context, String title, String message, final ActionInfo action) {
        return builder(context, title, message)
                .setNeutralButton(action.title(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.action().run();
                    }
                })
                .create();
    }

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
    }
}
