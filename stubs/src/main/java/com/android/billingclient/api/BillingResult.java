// Plain stand-in of Google Play billing (com.android.billingclient:billing), written for this app from its callers.
package com.android.billingclient.api;

/** A response code. */
public class BillingResult {
    private final int _responseCode;

    BillingResult(int responseCode) {
        _responseCode = responseCode;
    }

    public int getResponseCode() {
        return _responseCode;
    }
}
