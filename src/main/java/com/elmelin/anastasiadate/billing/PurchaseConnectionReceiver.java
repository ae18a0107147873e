/*
 * Continues a buy once initializeConnection answers: on OK it looks up the single product's
 * details with the helper's cached client and hands them to a SkuDetailsReceiver, otherwise it
 * runs a ConnectionFailureRunnable from a FakeOperation installed as the composite's next step.
 * The fields keep the buy request so later receivers can reach the operation, result receiver and
 * activity.
 */
package com.elmelin.anastasiadate.billing;

import android.app.Activity;

import com.elmelin.anastasiadate.billing.operations.GetSkuDetailsForPurchase;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.CompositeOperation;
import com.qulix.mdtlib.operation.FakeOperation;

class PurchaseConnectionReceiver implements Receiver<OperationResult> {
    final BaseBillingHelper helper;
    final CompositeOperation operation;
    final String productId;
    final String type;
    final Receiver buyResultReceiver;
    final Activity activity;

    PurchaseConnectionReceiver(BaseBillingHelper helper, CompositeOperation operation, String productId, String type, Receiver buyResultReceiver, Activity activity) {
        this.helper = helper;
        this.operation = operation;
        this.productId = productId;
        this.type = type;
        this.buyResultReceiver = buyResultReceiver;
        this.activity = activity;
    }

    @Override
    public void receive(final OperationResult result) {
        helper.logDebug("Connection initialization result:" + result.toString());
        if (result.isOk()) {

            // helper._billingClient is read here because initializeConnection caches it just
            // before reporting OK.
            operation.setSlave(
                    new GetSkuDetailsForPurchase(productId, type, helper._billingClient, new SkuDetailsReceiver(this, result)));
        } else {
            operation.setSlave(
                    new FakeOperation(0, new ConnectionFailureRunnable(this, result)));
        }
    }

}
