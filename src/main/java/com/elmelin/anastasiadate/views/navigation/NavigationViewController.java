/*
 * Decides where the app starts on each activation. If the redirected notification carries a URI
 * and asks for URL authentication, it logs in through that URL under a blocking spinner, and the
 * receiver then either logs out and shows the join screen or moves on. Otherwise it goes straight
 * to the next screen when already logged in, or to the join screen when not. The next screen is
 * the supplied controller or a new RootViewController, started as a new root. The notification is
 * cleared once a URL login answers, so a later activation falls back to the logged-in check.
 */
package com.elmelin.anastasiadate.views.navigation;

import android.util.Log;
import android.widget.Toast;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.notifications.RedirectedNotification;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.qulix.mdtlib.functional.Maybe;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.views.interfaces.ViewController;

public class NavigationViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, NavigationView>
        implements NavigationViewControllerInterface {
    /**
     * Transient, and re-fetched in every onActivate before use.
     */
    private transient AuthManager _authManager;
    private final ViewController _controllerToStartAfter;
    /**
     * Not final because loginReceiver clears it once the URL login has answered.
     */
    private RedirectedNotification _notification;

    public NavigationViewController(final ViewController controllerToStartAfter, RedirectedNotification notification) {
        _controllerToStartAfter = controllerToStartAfter;
        _notification = notification;
    }

    @Override
    protected NavigationView spawnView() {
        return new NavigationView(this);
    }

    @Override
    protected ErrorHandler createDefaultErrorHandler() {
        // A 403 shows the forbidden-login toast and counts as handled; other codes go to the base
        // handler.
        return new BasicErrorHandler(activity()) {
            @Override
            protected boolean onError(int code, final ErrorList errorList) {
                if (code == 403) {
                    Toast.makeText(activity(), R.string.error_server_error_login_forbidded, Toast.LENGTH_LONG).show();
                    return true;
                } else {
                    return super.onError(code, errorList);
                }
            }
        };
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Must be set before tryToLogin, which reads it on every path.
        _authManager = SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class);
        tryToLogin();
    }

    private void tryToLogin() {
        // Stays nothing unless the notification exists, has a URI and asks for URL authentication.
        Maybe<Operation> authentication = Maybe.nothing();

        if (_notification != null && _notification.uri() != null && _notification.shouldAuthThroughURL()) {
            Log.e("LOGIN", "Start auth:" + _notification.uri());
            authentication = terminateOnDeactivate(_authManager.loginWithUrl(_notification.uri().toString(), loginReceiver()));
        }

        if (authentication.isValue()) {
            // The spinner blocks the screen while the URL login runs; navigation then happens in
            // loginReceiver, not here.
            BlockingSpinnerWaitDialog.withOperation(activity(), authentication.value());
        } else {
            if (_authManager.loggedIn()) {
                goToTheNextScreen();
            } else {
                goToJoinScreen();
            }
        }
    }

    private void goToTheNextScreen() {
        // A logged-in start loads the chat's smileys, as join and login do.
        try {
            // An IllegalAccessException is only printed, and navigation still goes ahead.
            SmileyStorage.instance().updateSmileys(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // FLAG_NEW_ROOT is passed on both branches; only the controller differs, falling back to a
        // new RootViewController when none was supplied.
        if (_controllerToStartAfter != null)
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, _controllerToStartAfter, activity(),
                    AnastasiaDateActivity.FLAG_NEW_ROOT);
        else
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RootViewController(), activity(),
                    AnastasiaDateActivity.FLAG_NEW_ROOT);
    }

    private void goToJoinScreen() {
        // Passes the pending controller on to the join flow.
        NavigationUtils.goToJoinViewController(activity(), _controllerToStartAfter);
    }

    private ApiReceiver<EmptyResponse> loginReceiver() {
        return new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse emptyResponse, ErrorList errors) {
                // When handleError claims the error, the session is logged out and the join screen
                // opens at once, without waiting for the logout reply.
                if (handleError(code, errors)) {
                    _authManager.logout(new ApiReceiver<EmptyResponse>() {
                        @Override
                        public void receive(int responseCode, EmptyResponse response, ErrorList errorList) {
                            // The logout result is ignored.
                        }
                    });
                    goToJoinScreen();
                } else {
                    goToTheNextScreen();
                }
                // Clearing the notification means a later activation skips URL login and only
                // checks loggedIn.
                _notification = null;
            }
        };
    }

    @Override
    protected boolean emailNotConfirmedNotificationEnabled() {
        return false;
    }
}
