/*
 * Runs the login screen: the view's buttons start Facebook or Google sign-in through services from
 * the shared domain, and onReceivedActivityResult turns each token or account those services
 * return into a retryable server login shown under a blocking spinner dialog. A 403 caught by the
 * default error handler highlights both input fields, while a 403 from either social login leads
 * to a registration or account-linking screen instead. Any response that handleError does not
 * claim is tracked as a login and passed to onLoggedIn. A login left waiting for retry is run
 * again when the controller activates.
 */
package com.elmelin.anastasiadate.views.login;

import android.content.Intent;
import android.widget.Toast;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.billing.utils.AlertOperation;
import com.elmelin.anastasiadate.billing.utils.DialogBuilder;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.Navigation;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithFacebookOperation;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithGoogleOperation;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookEmptyEmailExecption;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.dispatch.google.GoogleLoginManager;
import com.elmelin.anastasiadate.dispatch.server.ApiContinuation;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.activity.BackgroundActivityIndicator;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.views.agreements.PrivacyPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.RefundAndCancellationPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.TermsConditionsViewController;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.qulix.mdtlib.functional.Continuation;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.views.interfaces.ViewController;

import java.util.concurrent.CancellationException;

public class LoginViewController extends BasicLoginViewController<LoginView> implements LoginViewControllerInterface {

    public LoginViewController() {
        // Passes null, so no controller is stored to start after login.
        this(null);
    }

    public LoginViewController(ViewController controllerToStart) {
        this._controllerToStartAfter = controllerToStart;
    }

    @Override
    protected BasicErrorHandler createDefaultErrorHandler() {
        // A 403 highlights both fields, shows the forbidden-login message and returns true to mark
        // the error as handled here; any other code returns false, leaving it unhandled by this
        // override.
        return new BasicErrorHandler(activity()) {
            @Override
            protected boolean onError(final int code, final ErrorList errorList) {
                if (code == 403) {
                    view().highlightEmail(true);
                    view().highlightPassword(true);
                    view().showErrorPanel(activity().getString(R.string.error_server_error_login_forbidded));
                    return true;
                } else {
                    // Clearing both highlights on every other code keeps a mark left by an earlier
                    // 403 from lingering.
                    view().highlightEmail(false);
                    view().highlightPassword(false);
                    return false;
                }
            }
        };
    }

    @Override
    public void onActivate() {
        super.onActivate();

        // Re-runs a retryable login that an earlier attempt left pending, now that the view is
        // active again.
        if (hasOperationToRetry()) {
            performRetryOperation();
        }
    }

    @Override
    public void onReceivedActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onReceivedActivityResult(requestCode, resultCode, data);
        // The same result is offered to both the Facebook and Google managers, and each
        // continuation first stops the activity indicator started by the matching click handler.
        SharedDomains.getDomain(activity()).getService(FacebookManager.class).onActivityResult(requestCode, resultCode, data, new Continuation<String>() {
            @Override
            public void receive(String result) {
                SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class).stopIndicatingActivity(activity());
                // The token is wrapped in a retryable so the server login can be re-run with the
                // same token if it has to be retried.
                performRetryable(new LoginWithFacebookRetryable(result));
            }

            @Override
            public void catchException(Throwable e) {
                SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class).stopIndicatingActivity(activity());
                // A CancellationException ends quietly with the indicator stopped; any other
                // failure shows a long toast.
                if (! (e instanceof CancellationException))
                    Toast.makeText(activity(), R.string.error_server_error_facebook, Toast.LENGTH_LONG).show();
            }
        });
        SharedDomains.getDomain(activity()).getService(GoogleLoginManager.class).onActivityResult(requestCode, resultCode, data, new Continuation<GoogleAccount>() {
            @Override
            public void receive(GoogleAccount account) {
                SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class).stopIndicatingActivity(activity());
                // As with Facebook, the account is wrapped in a retryable so a retry sends the
                // same account again.
                performRetryable(new LoginWithGoogleRetryable(account));
            }

            @Override
            public void catchException(Throwable e) {
                SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class).stopIndicatingActivity(activity());
                if (! (e instanceof CancellationException))
                    Toast.makeText(activity(), R.string.error_server_error_google, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected LoginView spawnView() {
        return new LoginView(this);
    }

    @Override
    public void onFacebookClicked() {
        // The indicator started here is stopped in the Facebook continuation in
        // onReceivedActivityResult, where the outcome of login is picked up.
        SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class).startIndicatingActivity(activity(), activity().getString(R.string.facebook_login_service_text));
        SharedDomains.getDomain(activity()).getService(FacebookManager.class).login(activity());
    }

    @Override
    public void onLoginWithGoogleClicked() {
        // A wait dialog with an empty action is shown and registered with terminateOnDeactivate,
        // tying its lifetime to this controller's deactivation.
        terminateOnDeactivate(
                new AlertOperation(DialogBuilder.create(activity(), R.layout.frame_wait_dialog), () -> {})
                        .show());
        SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class)
                .startIndicatingActivity(activity(), activity().getString(R.string.google_login_service_text));
        SharedDomains.getDomain(activity()).getService(GoogleLoginManager.class).login(activity());
    }

    @Override
    public void goToJoinFree() {
        NavigationUtils.goToJoinViewController(activity());
    }

    @Override
    public void onTermsConditionsClicked() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new TermsConditionsViewController(), activity());
    }

    @Override
    public void onPrivacyPolicyClicked() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new PrivacyPolicyViewController(), activity());
    }

    @Override
    public void onRefundAndCancellationPolicyClicked() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RefundAndCancellationPolicyViewController(), activity());
    }

    /**
     * Turns off the base class's email-not-confirmed notification for this screen.
     */
    @Override
    protected boolean emailNotConfirmedNotificationEnabled() {
        return false;
    }

    /**
     * Holds the token from FacebookManager; perform builds a new operation on each call, so every
     * retry starts a fresh server login with the same token.
     */
    private class LoginWithFacebookRetryable implements RetryableOperation {
        private String _token;

        LoginWithFacebookRetryable(String token) {
            _token = token;
        }

        @Override
        public Operation perform() {
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new LoginWithFacebookOperation(_token, SharedDomains.getDomain(activity()), new ApiContinuation<EmptyResponse>() {
                        @Override
                        public void receive(int code, EmptyResponse response, ErrorList errorList) {
                            // A 403 here is not passed to handleError, so the default handler's
                            // field highlighting never runs; the user is routed to the
                            // not-registered-by-Facebook screen instead.
                            if (code == 403) {
                                SharedDomains.getDomain(activity()).getService(Navigation.class).showNotRegisteredByFacebook(LoginViewController.this);
                            } else if (!handleError(code, errorList)) {
                                SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackLogin();
                                onLoggedIn();
                            }
                        }

                        @Override
                        public void catchException(Throwable e) {
                            // An empty-email failure gets its own message in the view's error
                            // panel; every other exception shows the generic Facebook toast.
                            if (e instanceof FacebookEmptyEmailExecption)
                                view().showErrorPanel(activity().getString(R.string.error_facebook_empty_email));
                            else
                                Toast.makeText(activity(), R.string.error_server_error_facebook, Toast.LENGTH_LONG).show();
                        }
                    }));
        }
    }

    /**
     * Holds the account from GoogleLoginManager so perform can build a fresh server login for each
     * retry.
     */
    private class LoginWithGoogleRetryable implements RetryableOperation {
        private final GoogleAccount account;

        private LoginWithGoogleRetryable(GoogleAccount googleAccount) {
            this.account = googleAccount;
        }

        @Override
        public Operation perform() {
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new LoginWithGoogleOperation(this.account, SharedDomains.getDomain(activity()), new ApiContinuation<EmptyResponse>() {
                        @Override
                        public void receive(int code, EmptyResponse response, ErrorList errorList) {
                            // A 403 skips handleError and opens the Google link screen with the
                            // same account.
                            if (code == 403) {
                                NavigationUtils.goToGoogleLinkViewController(activity(), account);
                            } else if (!handleError(code, errorList)) {
                                SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackLogin();
                                onLoggedIn();
                            }
                        }

                        @Override
                        public void catchException(Throwable e) {
                            // Every exception, whatever its type, shows the same Google error
                            // toast.
                            Toast.makeText(activity(), R.string.error_server_error_google, Toast.LENGTH_LONG).show();
                        }
                    }));
        }
    }
}
