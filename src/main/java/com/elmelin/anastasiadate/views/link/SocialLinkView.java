/*
 * Fills the link form from its layout: it picks the message by provider, prefills the email when
 * one is given, and sends the entered credentials to the controller when the button is clicked.
 */
package com.elmelin.anastasiadate.views.link;

import android.widget.EditText;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

/**
 * The link screen: a line saying which sign-in is linked, email and password fields and the
 * button that logs in and links.
 */
public class SocialLinkView extends BasicView<SocialLinkViewController> {

    public SocialLinkView(SocialLinkViewController controller, String provider, String email) {
        // Once super has inflated the layout, the message line gets the Google text only when
        // provider equals GOOGLE; any other value, null included, gets the Facebook text.
        super(controller, R.layout.view_social_link);

        ((TextView) view().findViewById(R.id.link_message)).setText(controller.activity().getString(
                SocialLinkViewController.GOOGLE.equals(provider) ? R.string.link_google_message : R.string.link_facebook_message));
        final EditText emailField = (EditText) view().findViewById(R.id.link_email);
        final EditText passwordField = (EditText) view().findViewById(R.id.link_password);
        // A null email leaves the field as the layout defines it.
        if (email != null)
            emailField.setText(email);

        new ViewClickHandler(controller, view(), R.id.link_button) {
            @Override
            public void handleClick() {
                // The email is trimmed but the password is passed exactly as typed, so spaces in
                // it are kept.
                controller().onLoginClicked(emailField.getText().toString().trim(), passwordField.getText().toString());
            }
        };
    }
}
