// Plain stand-in of Google Play billing (com.android.billingclient:billing), written for this app from its callers.
package com.android.billingclient.api;

/** What a purchase flow buys, and the obfuscated account id the purchase will carry. */
public class BillingFlowParams {
    private final SkuDetails _skuDetails;
    private final String _obfuscatedAccountId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId) {
        _skuDetails = skuDetails;
        _obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String sku() {
        return _skuDetails.getSku();
    }

    public static class Builder {
        private SkuDetails _skuDetails;
        private String _obfuscatedAccountId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            _skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            _obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(_skuDetails, _obfuscatedAccountId);
        }
    }
}
