package com.elmelin.anastasiadate.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.views.interfaces.AppView;

/**
 * A controller that runs its requests as retryable operations and handles their answers:
 * a connection failure (code 0 or below) of the last retryable request offers to retry it, an
 * HTTP error goes to the error handler (createDefaultErrorHandler). A retryable request ended by
 * deactivation, or whose retry offer was closed by it, stays pending: hasOperationToRetry() tells
 * and performRetryOperation() runs it again.
 */
public abstract class BasicViewControllerWithReloadAndErrorHandler<R extends RetryableOperation, V extends AppView>
        extends ADBasicViewController<V> {

    private transient R _retryable;
    private transient Operation _retryableOperation;
    private transient boolean _interrupted;
    private transient AlertDialog _retryDialog;
    private boolean _reloadCancelled;

    /** Runs operation (ended on deactivate) and keeps it to repeat it on a connection failure. */
    public void performRetryable(R operation) {
        _retryable = operation;
        _interrupted = false;
        _reloadCancelled = false;

        final Operation running = operation.perform();
        _retryableOperation = running;
        if (running == null)
            return;
        running.endedEvent().subscribe(new Runnable() {
            @Override
            public void run() {
                if (_retryableOperation != running)
                    return;
                _retryableOperation = null;
                // Ended by deactivation before its answer: run it again on the next activation.
                if (!isActive() && _retryable != null)
                    _interrupted = true;
            }
        });
        terminateOnDeactivate(running);
    }

    /**
     * Handles an answer: returns false on success (2xx), true on an error, which is offered for
     * retry (connection failure of the last retryable request) or given to the error handler.
     */
    public boolean handleError(int code, ErrorList errors) {
        if (code >= 200 && code < 300) {
            _retryable = null;
            _interrupted = false;
            createDefaultErrorHandler().handleError(code, errors);
            return false;
        }
        if (code <= 0 && _retryable != null) {
            if (isActive() && activity() != null)
                showRetryDialog();
            else
                _interrupted = true;
            return true;
        }
        _retryable = null;
        _interrupted = false;
        createDefaultErrorHandler().handleError(code, errors);
        return true;
    }

    /** A retryable request was interrupted by deactivation and waits to be run again. */
    protected boolean hasOperationToRetry() {
        return _retryable != null && _interrupted;
    }

    /** Runs the kept retryable request again. */
    protected void performRetryOperation() {
        if (_retryable != null)
            performRetryable(_retryable);
    }

    /** The user declined to retry a failed request. */
    protected boolean isReloadCancelled() {
        return _reloadCancelled;
    }

    /** The kept retryable request, or null. */
    protected R retryable() {
        return _retryable;
    }

    /** Forgets the kept retryable request. */
    protected void resetRetry() {
        _retryable = null;
        _interrupted = false;
        _reloadCancelled = false;
    }

    /** A retry offer is shown. */
    protected boolean isAnyPopupVisible() {
        return _retryDialog != null && _retryDialog.isShowing();
    }

    @Override
    public void onDeactivate() {
        if (isAnyPopupVisible()) {
            // Offered but not answered: run it again on the next activation.
            _interrupted = true;
            AlertDialog dialog = _retryDialog;
            _retryDialog = null;
            dialog.dismiss();
        }
        super.onDeactivate();
    }

    protected ErrorHandler createDefaultErrorHandler() {
        return new BasicErrorHandler(activity());
    }

    /** Whether this screen shows the email-not-confirmed notification. */
    protected boolean emailNotConfirmedNotificationEnabled() {
        return true;
    }

    private void showRetryDialog() {
        if (isAnyPopupVisible())
            return;
        _retryDialog = new AlertDialog.Builder(activity())
                .setMessage(com.elmelin.anastasiadate.R.string.base_error_connection)
                .setCancelable(false)
                .setPositiveButton(com.elmelin.anastasiadate.R.string.base_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _retryDialog = null;
                        performRetryOperation();
                    }
                })
                .setNegativeButton(com.elmelin.anastasiadate.R.string.base_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _retryDialog = null;
                        _retryable = null;
                        _interrupted = false;
                        _reloadCancelled = true;
                    }
                })
                .create();
        _retryDialog.show();
    }
}
