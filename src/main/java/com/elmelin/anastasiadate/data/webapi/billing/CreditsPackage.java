package com.elmelin.anastasiadate.data.webapi.billing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One package of /finance/packages: its Google Play product, the credits it gives and its price.
 */
// JSON: {"id": 1, "productId": "credits_20", "credits": 20, "price": "9.99", "currency": "USD", "type": "credits"}
public class CreditsPackage implements Serializable {
    @SerializedName("id")
    private int _id;
    @SerializedName("productId")
    private String _productId;
    @SerializedName("credits")
    private int _credits;
    @SerializedName("price")
    private String _price;
    @SerializedName("currency")
    private String _currency;
    @SerializedName("type")
    private PaymentType _type;

    public int id() {
        return _id;
    }

    public String productId() {
        return _productId;
    }

    public int credits() {
        return _credits;
    }

    public String price() {
        return _price;
    }

    public String currency() {
        return _currency;
    }

    public PaymentType type() {
        return _type;
    }
}
