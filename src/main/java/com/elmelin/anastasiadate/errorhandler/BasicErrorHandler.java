package com.elmelin.anastasiadate.errorhandler;

import android.app.Activity;
import android.widget.Toast;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ApiError;
import com.elmelin.anastasiadate.data.ErrorList;

/**
 * Error handler that shows an error as a toast: the server's messages, or a general text for the
 * code. Subclasses override onError (return true when they have shown the error themselves) and
 * onOk.
 */
public class BasicErrorHandler implements ErrorHandler {

    private final Activity _activity;

    public BasicErrorHandler(Activity activity) {
        _activity = activity;
    }

    protected Activity activity() {
        return _activity;
    }

    @Override
    public boolean handleError(int code, ErrorList errors) {
        if (code >= 200 && code < 300) {
            onOk();
            return false;
        }
        if (!onError(code, errors))
            showError(code, errors);
        return true;
    }

    /** Called on success. */
    protected boolean onOk() {
        return false;
    }

    /** Called on an error; returns true when the error has been shown. */
    protected boolean onError(int code, ErrorList errors) {
        showError(code, errors);
        return true;
    }

    protected void showError(int code, ErrorList errors) {
        if (_activity == null)
            return;
        Toast.makeText(_activity, errorMessage(code, errors), Toast.LENGTH_LONG).show();
    }

    private String errorMessage(int code, ErrorList errors) {
        StringBuilder text = new StringBuilder();
        if (errors != null) {
            for (ApiError error : errors.errors()) {
                if (error.message() == null)
                    continue;
                if (text.length() > 0)
                    text.append('\n');
                text.append(error.message());
            }
        }
        if (text.length() > 0)
            return text.toString();
        if (code <= 0)
            return _activity.getString(R.string.base_error_connection);
        return _activity.getString(R.string.base_error_server, code);
    }
}
