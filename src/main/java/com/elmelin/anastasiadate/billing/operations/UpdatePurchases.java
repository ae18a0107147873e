package com.elmelin.anastasiadate.billing.operations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.SimpleOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Google Play for the in-app purchases the user owns; the receiver gets them (an empty list
 * when he owns none), or null when Play answers with an error. Ends after answering.
 */
public class UpdatePurchases extends SimpleOperation {

    public UpdatePurchases(BillingClient billingClient, final Receiver<List<Purchase>> receiver) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
                if (isEnded())
                    return;
                List<Purchase> result = null;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    result = new ArrayList<>();
                    for (com.android.billingclient.api.Purchase purchase : purchases)
                        result.add(new Purchase(purchase, BillingClient.SkuType.INAPP));
                }
                receiver.receive(result);
                terminate();
            }
        });
    }
}
