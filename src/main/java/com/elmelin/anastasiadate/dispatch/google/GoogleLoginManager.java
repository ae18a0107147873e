// Plain sign-in stand-in for Google Sign-In: the account comes back in an activity result (see GoogleLoginManager).
package com.elmelin.anastasiadate.dispatch.google;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qulix.mdtlib.functional.Continuation;

import java.util.concurrent.CancellationException;

/**
 * Google sign-in (a service of the shared domain). This is a plain sign-in stand-in: no Google
 * SDK is used. login() starts an activity for result with the ACTION_SIGN_IN intent, which no SDK
 * serves here; whoever answers it (a test, or the start) puts the account's ID token and email in
 * the result data (EXTRA_ID_TOKEN, EXTRA_EMAIL).
 */
public class GoogleLoginManager {

    public static final String ACTION_SIGN_IN = "com.elmelin.anastasiadate.action.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_EMAIL = "email";
    public static final int REQUEST_CODE = 0x60;

    private static final String TAG = "GoogleLoginManager";

    /** Starts the sign-in; the answer comes back through onActivityResult. */
    public void login(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Nothing answers the Google sign-in", e);
        }
    }

    /**
     * Gives the signed-in account to the continuation, or a CancellationException when the user
     * cancelled. Results of other requests are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Continuation<GoogleAccount> continuation) {
        if (requestCode != REQUEST_CODE)
            return;

        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(idToken)) {
            continuation.receive(new GoogleAccount(idToken, data.getStringExtra(EXTRA_EMAIL)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            continuation.catchException(new CancellationException("Google sign-in cancelled"));
        } else {
            continuation.catchException(new IllegalStateException("Google sign-in gave no account"));
        }
    }
}
