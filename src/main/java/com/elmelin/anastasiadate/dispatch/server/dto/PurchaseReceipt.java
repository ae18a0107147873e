/*
 * An immutable value that only travels as JSON. It has no accessors, so the four private fields
 * are read by Gson and written under the keys their SerializedName annotations give, exactly as
 * the constructor received them.
 */
package com.elmelin.anastasiadate.dispatch.server.dto;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /finance/{MemberId}/purchases: a Google Play purchase to confirm.
 */
public class PurchaseReceipt {
    @SerializedName("signature")
    private final String _signature;
    @SerializedName("purchaseData")
    private final String _purchaseData;
    @SerializedName("store")
    private final String _store;
    @SerializedName("orderId")
    private final String _orderId;

    public PurchaseReceipt(String signature, String purchaseData, String store, String orderId) {
        _signature = signature;
        _purchaseData = purchaseData;
        _store = store;
        _orderId = orderId;
    }
}
