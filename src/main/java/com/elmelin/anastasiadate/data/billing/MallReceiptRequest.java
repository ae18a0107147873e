package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /credits/mall/{MemberId}/receipts: the mall item to buy.
 */
public class MallReceiptRequest {
    @SerializedName("itemId")
    private final String _itemId;
    @SerializedName("quantity")
    private final int _quantity;

    public MallReceiptRequest(String itemId, int quantity) {
        _itemId = itemId;
        _quantity = quantity;
    }
}
