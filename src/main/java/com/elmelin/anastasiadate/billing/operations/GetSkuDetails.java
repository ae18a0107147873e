/*
 * Wraps one asynchronous Play details query as an operation that can be ended early. The
 * constructor sends the query, and the listener converts Play's entries into the app's SkuDetails.
 * It answers once and then ends itself.
 */
package com.elmelin.anastasiadate.billing.operations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.elmelin.anastasiadate.billing.data.SkuDetails;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.SimpleOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Google Play for the details of in-app products; the receiver gets them, or null when Play
 * answers with an error. Ends after answering; an ended operation answers nothing.
 */
public class GetSkuDetails extends SimpleOperation {

    public GetSkuDetails(List<String> productIds, BillingClient billingClient, final Receiver<List<SkuDetails>> receiver) {
        // The type is fixed to INAPP here, while GetSkuDetailsForPurchase takes the type from its
        // caller.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                // A caller that has already terminated the operation gets no callback, even when
                // Play answers later.
                if (isEnded())
                    return;
                List<SkuDetails> result = null;
                // A null list with an OK code counts as an error, so the receiver gets null rather
                // than an empty list. For example, two ids that Play knows give two entries, in
                // Play's order.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    result = new ArrayList<>();
                    for (com.android.billingclient.api.SkuDetails details : skuDetailsList)
                        result.add(new SkuDetails(details));
                }
                receiver.receive(result);
                // After this, any later response fails the isEnded check above and is dropped.
                terminate();
            }
        });
    }
}
