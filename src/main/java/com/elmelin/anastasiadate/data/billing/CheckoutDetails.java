package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a chat message: what sending it cost.
 */
// JSON: {"price": 1, "credits-left": 99}
public class CheckoutDetails {
    @SerializedName("price")
    private int _price;
    @SerializedName("credits-left")
    private int _creditsLeft;
}
