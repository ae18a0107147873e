/*
 * Wraps an AlertDialog whose only content is a horizontal ProgressBar: callers set the maximum,
 * push progress, and show or dismiss it. The negative button and any other cancel of the dialog
 * both end in its cancel listener, which forwards to the listener set here, if any.
 */
package com.elmelin.anastasiadate.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.elmelin.anastasiadate.R;

/**
 * A dialog with a horizontal progress bar shown while a photo uploads; its cancel button (or the
 * back key) cancels the upload.
 */
public class UploadingProgressDialog {

    public interface OnCancelListener {
        void onCancel();
    }

    private final AlertDialog _dialog;
    private final ProgressBar _progressBar;
    private OnCancelListener _onCancelListener;

    public UploadingProgressDialog(Context context) {
        // The horizontal style attribute gives a determinate bar, so setMax and setProgress show a
        // fill level.
        _progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        _dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.uploading_photo)
                .setView(_progressBar)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels rather than dismisses, so the button goes through the same
                        // cancel listener as the back key.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The field is read when the cancel happens, so a listener set after
                        // construction still receives it; with none set, cancelling only closes
                        // the dialog.
                        if (_onCancelListener != null)
                            _onCancelListener.onCancel();
                    }
                })
                .create();
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        _onCancelListener = onCancelListener;
    }

    public void setMax(int max) {
        _progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        _progressBar.setProgress(progress);
    }

    public void show() {
        _dialog.show();
    }

    public void dismiss() {
        // Dismissing does not call the cancel listener, so closing the dialog after a finished
        // upload is not reported as a cancel.
        _dialog.dismiss();
    }
}
