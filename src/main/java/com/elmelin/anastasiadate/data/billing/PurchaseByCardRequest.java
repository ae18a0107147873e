package com.elmelin.anastasiadate.data.billing;

/**
 * A card purchase: the card, the amount and whether to charge again automatically. Sent as form
 * fields by Request.purchaseRequest.
 */
public class PurchaseByCardRequest {
    private final BillingInfo _billingInfo;
    private final int _amount;
    private final boolean _autoCharge;

    public PurchaseByCardRequest(BillingInfo billingInfo, int amount, boolean autoCharge) {
        _billingInfo = billingInfo;
        _amount = amount;
        _autoCharge = autoCharge;
    }

    public BillingInfo billingInfo() {
        return _billingInfo;
    }

    public int amount() {
        return _amount;
    }

    public boolean autoCharge() {
        return _autoCharge;
    }
}
