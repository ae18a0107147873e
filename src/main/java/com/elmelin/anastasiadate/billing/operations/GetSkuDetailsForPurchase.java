package com.elmelin.anastasiadate.billing.operations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.SimpleOperation;

import java.util.Collections;
import java.util.List;

/**
 * Asks Google Play for the details of the product to buy; the receiver gets them, or null when
 * Play answers with an error or does not know the product. Ends after answering.
 */
public class GetSkuDetailsForPurchase extends SimpleOperation {

    public GetSkuDetailsForPurchase(final String productId, String type, BillingClient billingClient, final Receiver<SkuDetails> receiver) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(productId)).setType(type).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (isEnded())
                    return;
                SkuDetails found = null;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        if (details.getSku().equals(productId))
                            found = details;
                    }
                }
                receiver.receive(found);
                terminate();
            }
        });
    }
}
