package com.elmelin.anastasiadate.views.login;

import android.widget.Toast;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.views.interfaces.AppView;
import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * Email and password login, run as a retryable operation: a login that got no answer before the
 * screen went away stays pending (hasOperationToRetry(), performRetryOperation()). After a
 * successful login the controller to start after, or a new root screen, opens as the task root.
 */
public abstract class BasicLoginViewController<V extends AppView>
        extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, V> {

    /** Opened after a successful login; null opens a new RootViewController. */
    protected ViewController _controllerToStartAfter;

    public void onLoginClicked(String email, String password) {
        if (password == null || password.trim().isEmpty()) {
            onEmptyPassword();
            return;
        }
        performRetryable(new Login(email, password));
    }

    /** Called instead of sending a login without a password. */
    protected void onEmptyPassword() {
        Toast.makeText(activity(), R.string.enter_password, Toast.LENGTH_LONG).show();
    }

    /** Opens the controller to start after, or a new root screen, clearing the back stack, and loads the smileys. */
    protected void onLoggedIn() {
        ViewController next = _controllerToStartAfter != null ? _controllerToStartAfter : new RootViewController();
        _controllerToStartAfter = null;
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, next, activity(), AnastasiaDateActivity.FLAG_NEW_ROOT);
        // The chat's smileys are loaded after a login as after a join.
        try {
            SmileyStorage.instance().updateSmileys(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private class Login implements RetryableOperation {
        private final String _email;
        private final String _password;

        Login(String email, String password) {
            _email = email;
            _password = password;
        }

        @Override
        public Operation perform() {
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    AuthManager.instance().login(_email, _password, new ApiReceiver<EmptyResponse>() {
                        @Override
                        public void receive(int code, EmptyResponse data, ErrorList errors) {
                            if (!handleError(code, errors)) {
                                SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackLogin();
                                onLoggedIn();
                            }
                        }
                    }));
        }
    }
}
