/*
 * Consumes purchases strictly in sequence. The constructor copies the list and starts the first
 * consume. Each Play callback counts a success and starts the next consume, and an empty queue
 * ends the chain with one answer and terminate.
 */
package com.elmelin.anastasiadate.billing.operations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.elmelin.anastasiadate.billing.OperationResult;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.SimpleOperation;

import java.util.LinkedList;
import java.util.List;

/**
 * Consumes verified purchases on Google Play one after another, so they can be bought again. The
 * receiver gets -1010 when at least one was consumed, else -1006. Ends after answering.
 */
public class PurchasesFinish extends SimpleOperation {
    private final BillingClient _billingClient;
    private final LinkedList<Purchase> _purchases;
    private final Receiver<OperationResult> _receiver;
    /**
     * Counts only consumes that Play confirmed with OK; failed ones are skipped, not retried.
     */
    private int _consumed;

    public PurchasesFinish(BillingClient billingClient, List<Purchase> purchases, Receiver<OperationResult> receiver) {
        _billingClient = billingClient;
        // The list is copied so that removeFirst never changes the caller's list.
        _purchases = new LinkedList<>(purchases);
        _receiver = receiver;
        // With an empty list the receiver is called before the constructor returns.
        consumeNext();
    }

    private void consumeNext() {
        if (_purchases.isEmpty()) {
            // For example, three purchases with one OK consume give -1010. An empty list, or a
            // list where every consume failed, gives -1006, which isBillingSuccess rejects.
            _receiver.receive(new OperationResult(_consumed > 0 ? -1010 : -1006));
            terminate();
            return;
        }
        // The purchase leaves the queue before the call, so each purchase is tried exactly once.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(_purchases.removeFirst().token()).build();
        _billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Once the operation has ended, the chain stops here and no further purchase is
                // consumed.
                if (isEnded())
                    return;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    _consumed++;
                consumeNext();
            }
        });
    }
}
