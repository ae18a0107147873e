/*
 * Compares the version code the server publishes with the installed one and asks the user to
 * update only when the server's code is higher. A failed request, a null value or a code that is
 * not higher ends the check at once. Otherwise askWhenAvailable retries every
 * AVAILABILITY_RECHECK_MS while the controller is inactive or the checker says no. Once both allow
 * it, it shows a dialog whose two buttons both end the check, and the update button opens the
 * store page first. terminate cancels the pending request or closes the dialog, and the ended
 * state stops pending retries.
 */
package com.elmelin.anastasiadate.dispatch.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateBasicActivity;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.qulix.mdtlib.concurrency.CTHandler;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.operation.SimpleOperation;
import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * Asks the server for the latest published version code and, when it is higher than the app's,
 * asks the user to update. The question waits while the availability checker says no (another
 * popup is shown), looking again every second. Terminating the check closes the question.
 */
public class AppUpdatesCheck extends SimpleOperation {

    /** Whether the update question may be shown now. */
    public interface AvailabilityChecker {
        boolean isAvailable();
    }

    private static final String TAG = "AppUpdatesCheck";
    private static final long AVAILABILITY_RECHECK_MS = 1000;

    private final Activity _activity;
    private final ViewController _controller;
    private final AvailabilityChecker _checker;
    private Operation _request;
    private AlertDialog _dialog;

    public AppUpdatesCheck(AnastasiaDateBasicActivity activity, ViewController controller, AvailabilityChecker checker) {
        _activity = activity;
        _controller = controller;
        _checker = checker;
        _request = ApiServer.instance().getActualPublishedVersionCode(new ApiReceiver<Integer>() {
            @Override
            public void receive(int code, Integer versionCode, ErrorList errors) {
                // Cleared before acting, so a terminate() that follows does not terminate the
                // request that is already delivering its answer.
                _request = null;
                if (code == 200 && versionCode != null && versionCode > installedVersionCode())
                    askWhenAvailable();
                else
                    terminate();
            }
        });
    }

    private int installedVersionCode() {
        try {
            return _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable installed version counts as the highest possible. No published code
            // can exceed it, so the question is never asked; for example, 42 > MAX_VALUE is false
            // and the check ends.
            return Integer.MAX_VALUE;
        }
    }

    private void askWhenAvailable() {
        // Each retry posts the next one. After the check ends, the one retry still pending returns
        // here and the chain stops.
        if (isEnded())
            return;
        // Example: the controller is inactive on the first try, so it retries after 1000 ms. If
        // the controller is active and the checker says yes on that retry, the dialog appears
        // about a second after the answer.
        if (!_controller.isActive() || !_checker.isAvailable()) {
            CTHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    askWhenAvailable();
                }
            }, AVAILABILITY_RECHECK_MS);
            return;
        }
        // The dialog is not cancelable, so only its buttons close it, and each one calls terminate
        // so the check always ends with it.
        _dialog = new AlertDialog.Builder(_activity)
                .setMessage(R.string.app_update_message)
                .setPositiveButton(R.string.app_update_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore();
                        terminate();
                    }
                })
                .setNegativeButton(R.string.app_update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        terminate();
                    }
                })
                .setCancelable(false)
                .create();
        _dialog.show();
    }

    private void openStore() {
        try {
            // The market URI asks a store app for this package's page. If no app can handle it,
            // the failure is only logged and the click still ends the check.
            _activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + _activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No store app to update from", e);
        }
    }

    @Override
    public void terminate() {
        // Lets terminate be called again, from a button or from outside, without touching the
        // request or the dialog twice.
        if (isEnded())
            return;
        if (_request != null) {
            Operation request = _request;
            _request = null;
            request.terminate();
        }
        if (_dialog != null) {
            AlertDialog dialog = _dialog;
            _dialog = null;
            // A button click has usually dismissed the dialog already, so it is dismissed here
            // only when it is still showing, for instance when the check is terminated from
            // outside.
            if (dialog.isShowing())
                dialog.dismiss();
        }
        super.terminate();
    }
}
