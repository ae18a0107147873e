/*
 * Four strings fixed at construction and serialized by Gson under camelCase names.
 */
package com.elmelin.anastasiadate.data.tracking.annals;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /annals/{ClientId}/purchases: a purchase made in the app.
 */
public class PurchaseAnnalsRepresentation {
    @SerializedName("productId")
    private final String _productId;
    @SerializedName("orderId")
    private final String _orderId;
    /**
     * Kept as a string, so the price goes out exactly as the caller formatted it, with no numeric
     * rounding.
     */
    @SerializedName("price")
    private final String _price;
    @SerializedName("currency")
    private final String _currency;

    public PurchaseAnnalsRepresentation(String productId, String orderId, String price, String currency) {
        _productId = productId;
        _orderId = orderId;
        _price = price;
        _currency = currency;
    }
}
