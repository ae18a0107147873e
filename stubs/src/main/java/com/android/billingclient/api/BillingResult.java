// Plain stand-in of Google Play billing (com.android.billingclient:billing), written for this app from its callers.
package com.android.billingclient.api;

/** A response code with its debug message. */
public class BillingResult {
    private final int _responseCode;
    private final String _debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        _responseCode = responseCode;
        _debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return _responseCode;
    }
}
