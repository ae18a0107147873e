package com.elmelin.anastasiadate.utils.tracker;

import android.util.Log;

import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;

/**
 * Tracks the member's sign-up, login and purchase events (a service of the shared domain). No tracking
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

    public void trackPurchase(CreditsPackage creditsPackage, String orderId, String store, PaymentType paymentType, boolean restored) {
        Log.i(TAG, "purchase " + paymentType + " " + creditsPackage.productId() + " order " + orderId + " in " + store + (restored ? " (restored)" : ""));
    }
}
