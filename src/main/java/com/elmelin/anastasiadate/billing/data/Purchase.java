package com.elmelin.anastasiadate.billing.data;

import com.android.billingclient.api.AccountIdentifiers;

/**
 * A Google Play purchase (the product type its callers pass is not kept: nothing reads it).
 */
public class Purchase {
    private final com.android.billingclient.api.Purchase _googlePurchase;

    public Purchase(com.android.billingclient.api.Purchase googlePurchase, String type) {
        _googlePurchase = googlePurchase;
    }

    public com.android.billingclient.api.Purchase googlePurchase() {
        return _googlePurchase;
    }

    public String productId() {
        return _googlePurchase.getSkus().get(0);
    }

    public String token() {
        return _googlePurchase.getPurchaseToken();
    }

    /** The payload the purchase flow was given; null when it was given none. */
    public String developerPayload() {
        AccountIdentifiers identifiers = _googlePurchase.getAccountIdentifiers();
        return identifiers != null ? identifiers.getObfuscatedAccountId() : null;
    }
}
