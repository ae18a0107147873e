package com.elmelin.anastasiadate.utils.tracker;

import android.util.Log;

/**
 * Tracks the member's sign-up and login events (a service of the shared domain). No tracking
 * service is connected, so the events are only logged.
 */
public class MobileTracker {

    private static final String TAG = "MobileTracker";

    public void trackLogin() {
        Log.i(TAG, "login");
    }

    public void trackRegistration() {
        Log.i(TAG, "registration");
    }

    public void trackRegistrationWithEmail(String email) {
        Log.i(TAG, "registration with email " + email);
    }
}
