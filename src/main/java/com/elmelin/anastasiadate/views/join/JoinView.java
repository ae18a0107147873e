/*
 * Builds the join form from its layout, keeps the three input fields and the error panel, and
 * wires each button and link to the matching controller callback. The join button passes the
 * fields' text to the controller, which answers through showPasswordError, showErrorPanel or
 * hideErrorPanel. The API preferences link is shown or hidden once, while the view is built, from
 * controller.configApiEnabled().
 */
package com.elmelin.anastasiadate.views.join;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ApiError;
import com.elmelin.anastasiadate.data.ErrorList;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

/**
 * The join screen: email, first name and password fields, the join button, Facebook and Google
 * sign-in, links to login and the policy pages, and the API preferences link where enabled.
 */
public class JoinView extends BasicView<JoinViewControllerInterface> {

    private final EditText _email;
    private final EditText _firstName;
    private final EditText _password;
    private final TextView _errorPanel;

    public JoinView(JoinViewControllerInterface controller) {
        super(controller, R.layout.view_join);

        _email = (EditText) view().findViewById(R.id.join_email);
        _firstName = (EditText) view().findViewById(R.id.join_first_name);
        _password = (EditText) view().findViewById(R.id.join_password);
        _errorPanel = (TextView) view().findViewById(R.id.join_error_panel);

        new ViewClickHandler(controller, view(), R.id.join_free) {
            @Override
            public void handleClick() {
                // Clears any earlier password mark before each attempt, so the mark set by
                // showPasswordError lasts only until the next click; the three values go to the
                // controller untrimmed.
                _password.setError(null);
                controller().onJoinFreeClicked(_email.getText().toString(),
                        _firstName.getText().toString(), _password.getText().toString());
            }
        };
        new ViewClickHandler(controller, view(), R.id.join_login) {
            @Override
            public void handleClick() {
                controller().onLoginClicked();
            }
        };
        new ViewClickHandler(controller, view(), R.id.join_terms) {
            @Override
            public void handleClick() {
                controller().onTermsConditionsClicked();
            }
        };
        new ViewClickHandler(controller, view(), R.id.join_privacy) {
            @Override
            public void handleClick() {
                controller().onPrivacyPolicyClicked();
            }
        };
        new ViewClickHandler(controller, view(), R.id.join_refund) {
            @Override
            public void handleClick() {
                controller().onRefundAndCancellationPolicyClicked();
            }
        };
        new ViewClickHandler(controller, view(), R.id.join_facebook) {
            @Override
            public void handleClick() {
                controller().onFacebookClicked();
            }
        };
        new ViewClickHandler(controller, view(), R.id.join_google) {
            @Override
            public void handleClick() {
                controller().onJoinWithGoogleClicked();
            }
        };

        View preferences = view().findViewById(R.id.join_preferences);
        // Visibility is chosen only here, so a later change in configApiEnabled() takes effect
        // only in a newly built view; the click handler is attached even while the link is hidden.
        preferences.setVisibility(controller.configApiEnabled() ? View.VISIBLE : View.GONE);
        new ViewClickHandler(controller, preferences) {
            @Override
            public void handleClick() {
                controller().onPreferences();
            }
        };
    }

    /** Marks the password field as missing. */
    public void showPasswordError() {
        // The text comes from the controller's activity resources; requesting focus moves the
        // cursor to the marked field.
        _password.setError(controller().activity().getString(R.string.enter_password));
        _password.requestFocus();
    }

    /** Shows the server's errors, one a line. */
    public void showErrorPanel(ErrorList errors) {
        StringBuilder text = new StringBuilder();
        // Messages are joined with a newline between them and none after the last: errors "A" and
        // "B" give "A\nB". An empty list still makes the panel visible, with no text.
        for (ApiError error : errors.errors()) {
            if (text.length() > 0)
                text.append('\n');
            text.append(error.message());
        }
        showErrorPanel(text.toString());
    }

    public void showErrorPanel(String message) {
        // The new text replaces whatever the panel showed before, and the panel is made visible
        // each time.
        _errorPanel.setText(message);
        _errorPanel.setVisibility(View.VISIBLE);
    }

    public void hideErrorPanel() {
        // GONE, not INVISIBLE, so the hidden panel takes no space in the layout.
        _errorPanel.setVisibility(View.GONE);
    }
}
