package com.elmelin.anastasiadate.data.webapi.billing;

import com.google.gson.annotations.SerializedName;

/**
 * What a package buys: credits, or a subscription.
 */
public enum PaymentType {
    @SerializedName("credits")
    Credits,
    @SerializedName("subscription")
    Subscription
}
