// Plain sign-in stand-in for the Facebook SDK: the token comes back in an activity result (see FacebookManager).
package com.elmelin.anastasiadate.dispatch.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qulix.mdtlib.functional.Continuation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * Facebook sign-in (a service of the shared domain). This is a plain sign-in stand-in: no Facebook
 * SDK is used. login() starts an activity for result with the ACTION_SIGN_IN intent, which no SDK
 * serves here; whoever answers it (a test, or the start) puts the access token and the account's
 * email in the result data (EXTRA_TOKEN, EXTRA_EMAIL).
 */
public class FacebookManager {

    public static final String ACTION_SIGN_IN = "com.elmelin.anastasiadate.action.FACEBOOK_SIGN_IN";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EMAIL = "email";
    public static final int REQUEST_CODE = 0xFB;

    private static final String TAG = "FacebookManager";

    /** The email each received token signed in with. */
    private final Map<String, String> _emails = new HashMap<String, String>();

    /** Starts the sign-in; the answer comes back through onActivityResult. */
    public void login(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Nothing answers the Facebook sign-in", e);
        }
    }

    /**
     * Gives the token of a successful sign-in to the continuation, or a CancellationException when
     * the user cancelled. Results of other requests are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Continuation<String> continuation) {
        if (requestCode != REQUEST_CODE)
            return;

        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
            _emails.put(token, data.getStringExtra(EXTRA_EMAIL));
            continuation.receive(token);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            continuation.catchException(new CancellationException("Facebook sign-in cancelled"));
        } else {
            continuation.catchException(new IllegalStateException("Facebook sign-in gave no token"));
        }
    }

    /** The email the token signed in with; null when unknown. */
    public String emailOf(String token) {
        return _emails.get(token);
    }
}
