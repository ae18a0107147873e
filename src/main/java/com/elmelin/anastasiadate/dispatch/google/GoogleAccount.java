// Plain sign-in stand-in for Google Sign-In: the account comes back in an activity result (see GoogleLoginManager).
package com.elmelin.anastasiadate.dispatch.google;

import java.io.Serializable;

/**
 * A signed-in Google account: its ID token (sent to the server to log in) and email.
 */
public class GoogleAccount implements Serializable {

    private final String _idToken;
    private final String _email;

    public GoogleAccount(String idToken, String email) {
        _idToken = idToken;
        _email = email;
    }

    public String idToken() {
        return _idToken;
    }

    public String email() {
        return _email;
    }
}
