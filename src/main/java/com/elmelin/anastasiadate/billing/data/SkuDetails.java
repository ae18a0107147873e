package com.elmelin.anastasiadate.billing.data;

/**
 * A product's id and type as Google Play describes them.
 */
public class SkuDetails {
    private final String _id;
    private final String _type;

    public SkuDetails(com.android.billingclient.api.SkuDetails details) {
        _id = details.getSku();
        _type = details.getType();
    }

    public String id() {
        return _id;
    }

    public String type() {
        return _type;
    }
}
