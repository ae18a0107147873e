package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of POST /credits/mall/{MemberId}/receipts.
 */
// JSON: {"id": "r-1", "price": 10}
public class Receipt {
    @SerializedName("id")
    private String _id;
    @SerializedName("price")
    private int _price;
}
