package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * One credits package of /finance/packages.
 */
// JSON: {"id": "credits_20", "credits": 20, "price": "9.99", "currency": "USD"}
public class Product {
    @SerializedName("id")
    private String _id;
    @SerializedName("credits")
    private int _credits;
    @SerializedName("price")
    private String _price;
    @SerializedName("currency")
    private String _currency;
}
