package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a purchase on /accounting/purchase.
 */
// JSON: {"status": "ok", "transaction-id": "t-1"}
public class PurchaseResult {
    @SerializedName("status")
    private String _status;
    @SerializedName("transaction-id")
    private String _transactionId;
}
