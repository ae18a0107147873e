package com.elmelin.anastasiadate.errorhandler;

import android.app.Activity;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.utils.NavigationUtils;

/**
 * Error handler of the screens that need a logged-in user: a 401 that reaches the screen (the
 * request's own re-login has failed) logs out and opens the login screen. Other errors are shown.
 */
public class LoggedInErrorHandler extends BasicErrorHandler {

    public LoggedInErrorHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean onError(int code, ErrorList errors) {
        if (code == 401) {
            AuthManager.instance().logout(new ApiReceiver<EmptyResponse>() {
                @Override
                public void receive(int responseCode, EmptyResponse response, ErrorList errorList) {
                    // The logout answer is not needed.
                }
            });
            NavigationUtils.goToLogInViewController(activity());
            return true;
        }
        return super.onError(code, errors);
    }
}
