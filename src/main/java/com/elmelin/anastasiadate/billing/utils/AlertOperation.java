package com.elmelin.anastasiadate.billing.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.operation.SimpleOperation;

/**
 * Shows a dialog as an operation: the operation ends when the dialog is dismissed (then
 * afterDismiss runs), and ending the operation dismisses the dialog.
 */
public class AlertOperation {

    private final AlertDialog _dialog;
    private final Runnable _afterDismiss;

    public AlertOperation(AlertDialog dialog, Runnable afterDismiss) {
        _dialog = dialog;
        _afterDismiss = afterDismiss;
    }

    public Operation show() {
        final SimpleOperation operation = new SimpleOperation();
        _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (operation.isEnded())
                    return;
                operation.terminate();
                if (_afterDismiss != null)
                    _afterDismiss.run();
            }
        });
        operation.endedEvent().subscribe(new Runnable() {
            @Override
            public void run() {
                if (!_dialog.isShowing())
                    return;
                try {
                    _dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The activity's window is already gone.
                }
            }
        });
        _dialog.show();
        return operation;
    }
}
