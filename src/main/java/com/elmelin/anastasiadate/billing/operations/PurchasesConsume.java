/*
 * Consumes a list of purchases one at a time through the in-app billing service, then reports one
 * aggregate result and terminates. The constructor copies the list and starts the chain. Each
 * consume runs the remote call on a new thread and posts a mapped result back through CTHandler to
 * _consumptionResultReceiver. That receiver records successes and triggers the next purchase, so
 * only one consume is in flight at a time. When the queue empties, -1006 is reported if nothing
 * was consumed, otherwise -1010.
 */
package com.elmelin.anastasiadate.billing.operations;

import android.content.Context;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.elmelin.anastasiadate.billing.BaseBillingHelper;
import com.elmelin.anastasiadate.billing.OperationResult;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.qulix.mdtlib.concurrency.CTHandler;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.SimpleOperation;

import java.util.LinkedList;
import java.util.List;

public class PurchasesConsume extends SimpleOperation {

    private Context _context;
    private IInAppBillingService _remoteService;
    private List<Purchase> _purchases;
    /**
     * Only its emptiness is used to pick the final code.
     */
    private List<Purchase> _consumedPurchases;
    private Purchase _currentPurchase;
    private Receiver<OperationResult> _resultReceiver;
    /**
     * Failed items are skipped, not retried, so one success among many makes the whole operation
     * report -1010.
     */
    private Receiver<OperationResult> _consumptionResultReceiver = new Receiver<OperationResult>() {
        @Override
        public void receive(OperationResult operationResult) {
            logMessage("consuming purchase: " + _currentPurchase.productId() + " result: " + operationResult.toString());
            if (operationResult.isBillingSuccess()) {
                _consumedPurchases.add(_currentPurchase);
            }
            consumeNextPurchase();
        }
    };

    public PurchasesConsume(Context context, IInAppBillingService service, List<Purchase> purchasesToConsume, Receiver<OperationResult> receiver) {
        _context = context;
        _remoteService = service;
        // Copied so remove(0) can drain the queue without touching the caller's list.
        _purchases = new LinkedList<>(purchasesToConsume);
        _resultReceiver = receiver;
        _consumedPurchases = new LinkedList<>();

        logMessage("started. purchases to consume:" + String.valueOf(purchasesToConsume.size()));

        // Starting here means an empty input reports -1006 and terminates before the constructor
        // returns.
        consumeNextPurchase();
    }

    private void consumeNextPurchase() {
        if (_purchases.size() > 0) {
            // Kept in a field because the worker thread and the receiver both read it.
            _currentPurchase = _purchases.remove(0);
            logMessage("consuming purchase: " + _currentPurchase.productId());
            consumePurchase(_currentPurchase.token(), _consumptionResultReceiver);
        } else {
            if(_consumedPurchases.isEmpty()){
                logMessage("finished. no purchases consumed");
                _resultReceiver.receive(new OperationResult(-1006));
            } else {
                logMessage("finished. Success");
                _resultReceiver.receive(new OperationResult(-1010));
            }

            // After this, isEnded() is checked before any late posted result reaches the receiver.
            terminate();
        }
    }

    private void consumePurchase(final String token, final Receiver<OperationResult> receiver) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking remote call runs off the calling thread, with API version 3 and
                    // this app's package name.
                    OperationResult netResult = new OperationResult(_remoteService.consumePurchase(3, _context.getPackageName(), token));
                    logMessage("consuming purchase: " + _currentPurchase.productId() + " result: " + netResult.toString());
                    // Only -1010 or -1002 reach the receiver, which is what isBillingSuccess then
                    // judges.
                    final OperationResult operationResult = netResult.isOk() ?
                            new OperationResult(-1010) :
                            new OperationResult(-1002);

                    CTHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!isEnded()){
                                receiver.receive(operationResult);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // No result is posted here, so consumeNextPurchase is not reached from this
                    // path.
                    logMessage("consuming purchase: " + _currentPurchase.productId() + " result: " + "remoteException");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void logMessage(String message){
        BaseBillingHelper.log("AnastasiaDate:Billing:PurchasesConsume"  , message);
    }
}
