/*
 * Defers sending a buy request until a product's details are found. run() takes the activity and
 * helper from the connection that the details lookup belongs to. It passes them to sendBuyRequest
 * together with the details and the helper's billing client, and the answer goes into operation.
 */
package com.elmelin.anastasiadate.billing;

import com.android.billingclient.api.SkuDetails;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.billing.utils.ReceiveOperation;
import com.qulix.mdtlib.pair.Pair;

/**
 * Launches the purchase flow of a buy for the found details; its result goes to operation.
 */
class PurchaseFlowRunnable implements Runnable {
    private final SkuDetailsReceiver _skuDetailsReceiver;
    private final SkuDetails _skuDetails;
    private final ReceiveOperation<Pair<OperationResult, Purchase>> _operation;

    PurchaseFlowRunnable(SkuDetailsReceiver skuDetailsReceiver, SkuDetails skuDetails, ReceiveOperation<Pair<OperationResult, Purchase>> operation) {
        _skuDetailsReceiver = skuDetailsReceiver;
        _skuDetails = skuDetails;
        _operation = operation;
    }

    @Override
    public void run() {
        PurchaseConnectionReceiver connection = _skuDetailsReceiver.connectionReceiver;
        // The operation is passed on unchanged, so ending it before the flow answers drops the
        // purchase result: ReceiveOperation ignores values that arrive after it has ended.
        connection.helper.sendBuyRequest(connection.activity, _skuDetails, connection.helper._billingClient, _operation);
    }
}
