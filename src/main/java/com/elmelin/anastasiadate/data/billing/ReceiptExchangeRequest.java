package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /credits/mall/{MemberId}/exchanges: the receipt to exchange.
 */
public class ReceiptExchangeRequest {
    @SerializedName("receiptId")
    private final String _receiptId;

    public ReceiptExchangeRequest(String receiptId) {
        _receiptId = receiptId;
    }
}
