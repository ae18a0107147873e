package com.elmelin.anastasiadate.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.qulix.mdtlib.operation.Operation;

/**
 * A dialog with a spinner that blocks the screen while an operation runs.
 */
public final class BlockingSpinnerWaitDialog {

    private BlockingSpinnerWaitDialog() {
    }

    /** Shows the spinner until operation ends; it cannot be cancelled. Returns operation. */
    public static <T extends Operation> T withOperation(Activity activity, T operation) {
        show(activity, operation, null);
        return operation;
    }

    /**
     * Shows the spinner until operation ends; back cancels it: operation is terminated and
     * onCancel runs. Returns operation.
     */
    public static <T extends Operation> T withOperation(Activity activity, T operation, Runnable onCancel) {
        show(activity, operation, onCancel);
        return operation;
    }

    private static void show(Activity activity, final Operation operation, final Runnable onCancel) {
        if (activity == null || activity.isFinishing() || operation == null || operation.isEnded())
            return;

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(onCancel != null);
        dialog.setCanceledOnTouchOutside(false);
        if (onCancel != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    operation.terminate();
                    onCancel.run();
                }
            });
        }
        operation.endedEvent().subscribe(new Runnable() {
            @Override
            public void run() {
                dismiss(dialog);
            }
        });
        dialog.show();
    }

    private static void dismiss(Dialog dialog) {
        if (!dialog.isShowing())
            return;
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The activity's window is already gone.
        }
    }
}
