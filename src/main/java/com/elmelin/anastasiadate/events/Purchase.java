package com.elmelin.anastasiadate.events;

import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;

/**
 * Posted on the event bus when a client has paid for a package.
 */
public class Purchase {
    private final String _accountId;
    private final PaymentType _paymentType;
    private final CreditsPackage _creditsPackage;
    private final String _store;

    public Purchase(String accountId, PaymentType paymentType, CreditsPackage creditsPackage, String store) {
        _accountId = accountId;
        _paymentType = paymentType;
        _creditsPackage = creditsPackage;
        _store = store;
    }
}
