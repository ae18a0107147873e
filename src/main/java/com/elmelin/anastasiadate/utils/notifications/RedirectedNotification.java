package com.elmelin.anastasiadate.utils.notifications;

import android.net.Uri;

import java.io.Serializable;

/**
 * A notification the app was opened from. Its URI is a server URL; one that carries an
 * "auth-key" asks the app to log in through it (AuthManager.loginWithUrl).
 */
public class RedirectedNotification implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String AUTH_KEY = "auth-key";

    /** Kept as text: Uri is not Serializable. */
    private final String _uri;

    public RedirectedNotification(Uri uri) {
        _uri = uri != null ? uri.toString() : null;
    }

    public Uri uri() {
        return _uri != null ? Uri.parse(_uri) : null;
    }

    public boolean shouldAuthThroughURL() {
        Uri uri = uri();
        return uri != null && uri.isHierarchical() && uri.getQueryParameter(AUTH_KEY) != null;
    }
}
