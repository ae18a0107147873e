/*
 * Declares the billing requests a caller can start (product details, a buy, and finishing owned
 * purchases). Each of the three returns an Operation that can be ended and reports through a
 * Receiver.
 */
package com.elmelin.anastasiadate.billing;

import android.app.Activity;

import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.billing.data.SkuDetails;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.pair.Pair;

import java.util.List;

/**
 * Buys products on Google Play and finishes (verifies and consumes) what was bought.
 */
public interface BillingHelper<PurchaseDescription> {

    void destroy();

    Operation getPurchasesDetails(List<String> purchasesIds, Receiver<List<SkuDetails>> skuDetailsReceiver);

    /**
     * On a failed connection the pair carries no purchase; ConnectionFailureRunnable sends the
     * result with null.
     */
    Operation buy(Activity context, String productId, String productType, Receiver<Pair<OperationResult, Purchase>> receiver);

    Operation finishPurchases(Receiver<OperationResult> receiver);
}
