/*
 * Builds the login screen from its layout and hands each tap to the controller: the login button,
 * the join link, three policy links and two third-party sign-in buttons. Field errors appear as
 * EditText error marks through highlightEmail and highlightPassword, and a general message appears
 * in the error panel, which each login tap hides first so an old message does not stay over a new
 * attempt.
 */
package com.elmelin.anastasiadate.views.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

/**
 * The login screen: email and password fields, the login button, Facebook and Google sign-in and
 * links to join and the policy pages.
 */
public class LoginView extends BasicView<LoginViewControllerInterface> {

    private final EditText _email;
    private final EditText _password;
    /**
     * Stays as the layout sets it until showErrorPanel; hidden again on each login tap.
     */
    private final TextView _errorPanel;

    public LoginView(LoginViewControllerInterface controller) {
        super(controller, R.layout.view_login);

        _email = (EditText) view().findViewById(R.id.login_email);
        _password = (EditText) view().findViewById(R.id.login_password);
        _errorPanel = (TextView) view().findViewById(R.id.login_error_panel);

        new ViewClickHandler(controller, view(), R.id.login_button) {
            @Override
            public void handleClick() {
                // Hidden before the controller runs, so any error shown for this attempt is a
                // fresh one.
                hideErrorPanel();
                // The email is trimmed but the password is passed as typed, so leading or trailing
                // spaces stay part of it.
                controller().onLoginClicked(_email.getText().toString().trim(), _password.getText().toString());
            }
        };
        new ViewClickHandler(controller, view(), R.id.login_join) {
            @Override
            public void handleClick() {
                controller().goToJoinFree();
            }
        };
        new ViewClickHandler(controller, view(), R.id.login_terms) {
            @Override
            public void handleClick() {
                controller().onTermsConditionsClicked();
            }
        };
        new ViewClickHandler(controller, view(), R.id.login_privacy) {
            @Override
            public void handleClick() {
                controller().onPrivacyPolicyClicked();
            }
        };
        new ViewClickHandler(controller, view(), R.id.login_refund) {
            @Override
            public void handleClick() {
                controller().onRefundAndCancellationPolicyClicked();
            }
        };
        new ViewClickHandler(controller, view(), R.id.login_facebook) {
            @Override
            public void handleClick() {
                controller().onFacebookClicked();
            }
        };
        new ViewClickHandler(controller, view(), R.id.login_google) {
            @Override
            public void handleClick() {
                controller().onLoginWithGoogleClicked();
            }
        };
    }

    /** Marks the email field as wrong, or clears the mark. */
    public void highlightEmail(boolean highlight) {
        // A null error removes the mark, so highlightEmail(false) after a corrected email clears
        // the old message.
        _email.setError(highlight ? controller().activity().getString(R.string.login_wrong_email) : null);
    }

    /** Marks the password field as wrong, or clears the mark. */
    public void highlightPassword(boolean highlight) {
        _password.setError(highlight ? controller().activity().getString(R.string.login_wrong_password) : null);
    }

    public void showErrorPanel(String message) {
        // The text is set before the panel is made visible, so it never shows an old message.
        _errorPanel.setText(message);
        _errorPanel.setVisibility(View.VISIBLE);
    }

    public void hideErrorPanel() {
        // GONE rather than INVISIBLE, so the hidden panel takes no space in the layout.
        _errorPanel.setVisibility(View.GONE);
    }
}
