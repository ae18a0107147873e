/*
 * Receives the SKU details looked up for a buy. With details, it installs a ReceiveOperation
 * around the buy result receiver as the composite's current step; with null, it reports the stored
 * connection result to the buy result receiver with no purchase.
 */
package com.elmelin.anastasiadate.billing;

import com.android.billingclient.api.SkuDetails;
import com.elmelin.anastasiadate.billing.utils.ReceiveOperation;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.FakeOperation;
import com.qulix.mdtlib.pair.Pair;

class SkuDetailsReceiver implements Receiver<SkuDetails> {
    final PurchaseConnectionReceiver connectionReceiver;
    final OperationResult operationResult;

    SkuDetailsReceiver(PurchaseConnectionReceiver connectionReceiver, OperationResult operationResult) {
        this.connectionReceiver = connectionReceiver;
        this.operationResult = operationResult;
    }

    @Override
    public void receive(final SkuDetails result) {
        if (result != null) {
            final ReceiveOperation<Pair<OperationResult, com.elmelin.anastasiadate.billing.data.Purchase>> operation =
                    new ReceiveOperation<>(connectionReceiver.buyResultReceiver);
            connectionReceiver.operation.setSlave(operation);
            new FakeOperation(0, new PurchaseFlowRunnable(this, result, operation));
        } else {
            // No dialog step is inserted here; the buy result receiver chooses a dialog or the
            // account prompt by the result code.
            connectionReceiver.buyResultReceiver.receive(new Pair<>(operationResult, null));
        }
    }

}
