/*
 * Runs the sign-up screen. It takes form input and social-login results, runs registration or
 * login server operations behind a blocking spinner, and on success opens a new root activity.
 * Each server call is wrapped in a RetryableOperation and started through the inherited
 * performRetryable. Server replies go to the inherited handleError, and a false result is treated
 * as success. Facebook and Google sign-in happen in two steps: the click shows a wait dialog,
 * starts an activity indicator and calls the manager's login. Later, onReceivedActivityResult
 * passes the result to both managers, whose continuations stop the indicator and start the
 * matching login operation.
 */
package com.elmelin.anastasiadate.views.join;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateBasicActivity;
import com.elmelin.anastasiadate.billing.utils.AlertOperation;
import com.elmelin.anastasiadate.billing.utils.DialogBuilder;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithFacebookOperation;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithGoogleOperation;
import com.elmelin.anastasiadate.dispatch.authorization.UserRegistrationOperation;
import com.elmelin.anastasiadate.dispatch.configuration.AppUpdatesCheck;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookEmptyEmailExecption;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.dispatch.google.GoogleLoginManager;
import com.elmelin.anastasiadate.dispatch.server.ApiContinuation;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.activity.BackgroundActivityIndicator;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.agreements.PrivacyPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.RefundAndCancellationPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.TermsConditionsViewController;
import com.elmelin.anastasiadate.views.login.LoginViewController;
import com.elmelin.anastasiadate.views.preferences.PreferencesViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.qulix.mdtlib.functional.Continuation;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.views.interfaces.ViewController;
import com.qulix.mdtlib.views.traits.BackHandler;

import java.util.concurrent.CancellationException;

/**
 * Join view controller
 */
public class JoinViewController extends
        BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, JoinView>
        implements JoinViewControllerInterface {

    /**
     * The screen to open after a successful login, or null for a new RootViewController.
     * onLoggedIn clears it after one use, so a second success lands on a fresh root controller.
     * onLoginClicked also passes it to the login screen.
     */
    private ViewController controllerToStartAfter = null;

    /**
     * With no target screen, a successful join always leads to a new RootViewController.
     */
    public JoinViewController() {
        this(null);
    }

    public JoinViewController(ViewController controllerToStartAfter) {
        this.controllerToStartAfter = controllerToStartAfter;
    }

    @Override
    protected BasicErrorHandler createDefaultErrorHandler() {
        // Status codes are checked before the error list, so a 403 or 409 shows only a toast even
        // when errors are attached. For example, status 400 with two errors fills the panel and
        // returns true. Status 400 with an empty or null list hides the panel and returns false.
        return new BasicErrorHandler(activity()) {
            @Override
            protected boolean onOk() {
                // Clears any error panel left by an earlier failed attempt.
                JoinViewController.this.view().hideErrorPanel();
                return false;
            }

            @Override
            protected boolean onError(int status, ErrorList errors) {
                if (status == 403) {
                    Toast.makeText(activity(), R.string.error_server_error_login_forbidded, Toast.LENGTH_LONG).show();
                    return true;
                } else if (status == 409) {
                    Toast.makeText(activity(), R.string.error_server_error_registration_cancelled, Toast.LENGTH_LONG).show();
                    return true;
                } else if (errors != null && !errors.errors().isEmpty()) {
                    JoinViewController.this.view().showErrorPanel(errors);
                    return true;
                }
                JoinViewController.this.view().hideErrorPanel();
                return false;
            }
        };
    }

    /**
     * Holds the trimmed form values so that a retry re-sends exactly what was validated in
     * onJoinFreeClicked.
     */
    private class JoinFree implements RetryableOperation {

        private String _email;
        private String _firstName;
        private String _password;

        JoinFree(final String email, final String firstName, final String password) {
            this._email = email;
            this._firstName = firstName;
            this._password = password;
        }

        @Override
        public Operation perform() {
            // The "email" argument goes to the registration operation next to the three form
            // values. The blocking spinner stays up while the operation runs.
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new UserRegistrationOperation(_email,
                            _firstName, _password,
                            SharedDomains.getDomain(activity()), "email",
                            new ApiReceiver<EmptyResponse>() {
                                @Override
                                public void receive(int resultStatus, EmptyResponse result,
                                        ErrorList errors) {
                                    // Success is tracked twice, once with the email and once as a
                                    // plain registration, before navigation.
                                    if (!handleError(resultStatus, errors)) {
                                        SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackRegistrationWithEmail(_email);
                                        SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackRegistration();
                                        onLoggedIn();
                                    }
                                }
                            }));
        }
    }

    /**
     * FLAG_NEW_ROOT is passed on every path, so the new activity starts with the chosen controller
     * as its root. Because the field is nulled after use, the stored target is started at most
     * once.
     */
    private void onLoggedIn() {
        if (controllerToStartAfter != null) {
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, controllerToStartAfter, activity(), AnastasiaDateActivity.FLAG_NEW_ROOT);
            controllerToStartAfter = null;
        } else {
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RootViewController(), activity(), AnastasiaDateActivity.FLAG_NEW_ROOT);
        }
        // The smiley update starts after navigation has been requested, with a null argument.
        startSmileysUpdating();
    }

    private void startSmileysUpdating() {
        // An IllegalAccessException is only printed, so a failed smiley update never stops the
        // login from finishing.
        try {
            SmileyStorage.instance().updateSmileys(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JoinView spawnView() {
        return new JoinView(this);
    }

    /**
     * Removes every entry in the "sort.by" preferences file. commit() writes synchronously before
     * onActivate goes on.
     */
    private void clearSortPreference() {
        SharedPreferences prefs = activity().getSharedPreferences(
                "sort.by", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Sort preferences are cleared on every activation of this screen, not only the first.
        clearSortPreference();

        // The update check counts as available only while no popup is visible.
        // terminateOnDeactivate ends it when the screen deactivates.
        AppUpdatesCheck appUpdatesCheck = new AppUpdatesCheck((AnastasiaDateBasicActivity) activity(),
                this, new AppUpdatesCheck.AvailabilityChecker() {
                    @Override
                    public boolean isAvailable() {
                        return !isAnyPopupVisible();
                    }
                });
        terminateOnDeactivate(appUpdatesCheck);
    }

    @Override
    public void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
        super.onReceivedActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to both the Facebook and the Google manager, whatever
        // its request code.
        SharedDomains.getDomain(activity()).getService(FacebookManager.class).onActivityResult(requestCode, resultCode, data, new Continuation<String>() {
            @Override
            public void catchException(Throwable t) {
                // The indicator is stopped on both success and failure, matching the start in
                // onFacebookClicked.
                SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class).stopIndicatingActivity(activity());
                // User cancellation is not reported as an error
                if (!(t instanceof CancellationException)) {
                    Toast.makeText(activity(), R.string.error_server_error_facebook, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void receive(String result) {
                SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class).stopIndicatingActivity(activity());
                // The string from the manager is used as the token for the login operation, which
                // runs through performRetryable so it can be retried.
                performRetryable(new LoginWithFacebookRetryable(result));
            }
        });
        SharedDomains.getDomain(activity()).getService(GoogleLoginManager.class).onActivityResult(requestCode, resultCode, data, new Continuation<GoogleAccount>() {
            @Override
            public void catchException(Throwable t) {
                // A CancellationException means the user backed out. It only stops the indicator
                // and shows no toast.
                SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class).stopIndicatingActivity(activity());
                // User cancellation is not reported as an error
                if (!(t instanceof CancellationException)) {
                    Toast.makeText(activity(), R.string.error_server_error_google, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void receive(GoogleAccount result) {
                SharedDomains.getDomain(activity()).getService(BackgroundActivityIndicator.class).stopIndicatingActivity(activity());
                // The GoogleAccount itself is kept in the retryable, so a retry and the 403 link
                // screen reuse it.
                performRetryable(new LoginWithGoogleRetryable(result));
            }
        });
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

    @Override
    public void onLoginClicked() {
        // Passes the target screen on, so logging in from there still ends where joining would
        // have.
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new LoginViewController(controllerToStartAfter), activity());
    }

    @Override
    public void onFacebookClicked() {
        // The wait dialog's callback does nothing. terminateOnDeactivate closes the dialog when
        // the screen deactivates, for example while the Facebook UI is in front.
        AlertOperation alertOp = new AlertOperation(
                DialogBuilder.create(activity(), R.layout.frame_wait_dialog),
                () -> {});
        terminateOnDeactivate(alertOp.show());

        SharedDomains.getDomain(activity())
                .getService(BackgroundActivityIndicator.class)
                .startIndicatingActivity(activity(),
                        activity().getString(R.string.facebook_login_service_text));

        // Login is called only after the dialog and indicator are shown. Its result comes back
        // through onReceivedActivityResult.
        SharedDomains.getDomain(activity())
                .getService(FacebookManager.class)
                .login(activity());
    }

    @Override
    public boolean configApiEnabled() {
        // Reads the setting through the application context, not the activity.
        return SharedDomains.getDomain(DateApplication.getContext()).getService(ConfigurationManager.class).apiConfigurationEnabled();
    }

    /**
     * Wraps a Facebook token login so it can be retried.
     */
    private class LoginWithFacebookRetryable implements RetryableOperation {
        private String _token;

        LoginWithFacebookRetryable(String token) {
            _token = token;
        }

        @Override
        public Operation perform() {
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new LoginWithFacebookOperation(_token, SharedDomains.getDomain(activity()),
                            new ApiContinuation<EmptyResponse>() {
                                @Override
                                public void catchException(Throwable e) {
                                    // A missing email is shown in the form's error panel. Any
                                    // other exception only shows a generic Facebook toast.
                                    if (e instanceof FacebookEmptyEmailExecption) {
                                        view().showErrorPanel(activity().getString(R.string.error_facebook_empty_email));
                                    } else {
                                        Toast.makeText(activity(), R.string.error_server_error_facebook, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void receive(int resultCode, EmptyResponse result,
                                        ErrorList errors) {
                                    // A 403 opens the Facebook link screen with the same token and
                                    // skips handleError. Every other code goes through
                                    // handleError, and success calls onLoggedIn without a tracking
                                    // call.
                                    if (resultCode == 403) {
                                        NavigationUtils.goToFacebookLinkViewController(activity(), _token);
                                    } else {
                                        if (!handleError(resultCode, errors)) {
                                            onLoggedIn();
                                        }
                                    }
                                }
                            }));
        }
    }

    @Override
    protected boolean emailNotConfirmedNotificationEnabled() {
        // Returning false turns off the base class's email-not-confirmed notification for this
        // screen.
        return false;
    }

    @Override
    public void onJoinWithGoogleClicked() {
        AlertOperation alertOp = new AlertOperation(
                DialogBuilder.create(activity(), R.layout.frame_wait_dialog),
                () -> {});
        // Mirrors onFacebookClicked: first the dialog tied to deactivation, then the indicator,
        // then the manager's login.
        terminateOnDeactivate(alertOp.show());

        SharedDomains.getDomain(activity())
                .getService(BackgroundActivityIndicator.class)
                .startIndicatingActivity(activity(),
                        activity().getString(R.string.google_login_service_text));
        SharedDomains.getDomain(activity())
                .getService(GoogleLoginManager.class)
                .login(activity());
    }

    /**
     * Wraps a Google account login so it can be retried.
     */
    private class LoginWithGoogleRetryable implements RetryableOperation {
        private final GoogleAccount account;

        private LoginWithGoogleRetryable(final GoogleAccount account) {
            this.account = account;
        }

        @Override
        public Operation perform() {
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new LoginWithGoogleOperation(account, SharedDomains.getDomain(activity()),
                            new ApiContinuation<EmptyResponse>() {
                                @Override
                                public void catchException(Throwable e) {
                                    // Every exception gives the same Google error toast. Unlike
                                    // the Facebook flow, no case uses the error panel.
                                    Toast.makeText(activity(), R.string.error_server_error_google, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void receive(int resultCode, EmptyResponse result,
                                        ErrorList errors) {
                                    // A 403 opens the Google link screen for this account instead
                                    // of reaching handleError. On other codes, success is tracked
                                    // as a login before onLoggedIn.
                                    if (resultCode == 403) {
                                        NavigationUtils.goToGoogleLinkViewController(activity(), account);
                                    } else {
                                        if (!handleError(resultCode, errors)) {
                                            SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackLogin();
                                            onLoggedIn();
                                        }
                                    }
                                }
                            })
            );
        }
    }

    @Override
    public void onJoinFreeClicked(String rawEmail, String rawFirstName, String rawPassword) {
        // Null fields become empty strings and surrounding whitespace is trimmed. A password of "
        // " therefore becomes "" and is rejected below.
        String email = rawEmail == null ? "" : rawEmail.trim();
        String firstName = rawFirstName == null ? "" : rawFirstName.trim();
        String password = rawPassword == null ? "" : rawPassword.trim();

        // Only the password is checked here. An empty email or first name is sent to the server,
        // whose errors reach the error panel through handleError.
        if (TextUtils.isEmpty(password)) {
            view().showPasswordError();
            Toast.makeText(activity(), activity().getString(R.string.enter_password), Toast.LENGTH_LONG).show();
            return;
        }
        performRetryable(new JoinFree(email, firstName, password));
    }

    @Override
    public void onPreferences() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new PreferencesViewController(), activity());
    }

    @Override
    public BackHandler.BackResult handleBack() {
        // The base class gets the first chance to handle Back, for example to close a popup.
        BackHandler.BackResult result = super.handleBack();

        // When nothing else handled Back, the activity is finished and the home screen is launched
        // in a new task, so the app moves to the background instead of going back. The result is
        // then reported as FullyHandled, and other results are returned unchanged.
        if (result == BackHandler.BackResult.ContinueHandling) {
            activity().finish();
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity().startActivity(i);

            result = BackHandler.BackResult.FullyHandled;
        }

        return result;
    }
}
