/*
 * Connects the base billing flow to this app's server. The base class gets a payload provider that
 * reports the logged-in client's id. Verifying a purchase is passed to the finance service, and
 * its HTTP answer becomes an OperationResult code.
 */
package com.elmelin.anastasiadate.dispatch.widget;

import android.app.Activity;

import com.elmelin.anastasiadate.billing.BaseBillingHelper;
import com.elmelin.anastasiadate.billing.OperationResult;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.dispatch.account.FinanceService;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.Operation;

/**
 * The app's billing helper: purchases carry the logged-in client's id and are verified by the web
 * API, which credits the account.
 */
public class AnastasiaDateBillingHelper extends BaseBillingHelper<CreditsPackage> {
    private final FinanceService _financeService;

    public AnastasiaDateBillingHelper(Activity context, DataProvider<CreditsPackage> purchaseDescriptionProvider, FinanceService financeService) {
        // The provider reads the user id only when userId() is called, so each call uses whoever
        // is logged in at that time.
        super(context, purchaseDescriptionProvider, new CurrentClient());
        _financeService = financeService;
    }

    /** OK when the server accepted the receipt, -1003 (verification failed) otherwise. */
    @Override
    protected Operation verifyPurchaseOnServer(Activity context, Purchase purchase, CreditsPackage creditsPackage, final Receiver<OperationResult> receiver) {
        // Returns the finance request's operation, so the base flow can follow it or end it.
        return _financeService.confirmPurchase(purchase, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse response, ErrorList errors) {
                // Only 200 counts as success; any other code, such as 201 or 500, maps to -1003.
                receiver.receive(new OperationResult(code == 200 ? 0 : -1003));
            }
        });
    }

    private static class CurrentClient implements PayloadProvider {
        @Override
        public String userId() {
            return String.valueOf(AuthManager.instance().currentUser().id());
        }
    }
}
