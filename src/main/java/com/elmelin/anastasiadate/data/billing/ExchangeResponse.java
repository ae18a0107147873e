package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of POST /credits/mall/{MemberId}/exchanges.
 */
// JSON: {"credits": 50}
public class ExchangeResponse {
    @SerializedName("credits")
    private int _credits;
}
