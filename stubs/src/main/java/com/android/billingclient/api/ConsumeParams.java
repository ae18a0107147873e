// Plain stand-in of Google Play billing (com.android.billingclient:billing), written for this app from its callers.
package com.android.billingclient.api;

/** The token of the purchase to consume. */
public class ConsumeParams {
    private final String _purchaseToken;

    private ConsumeParams(String purchaseToken) {
        _purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    public static class Builder {
        private String _purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            _purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(_purchaseToken);
        }
    }
}
