package com.elmelin.anastasiadate.billing;

import com.qulix.mdtlib.pair.Pair;

/**
 * Reports a failed connection of a buy to its result receiver, with no purchase.
 */
class ConnectionFailureRunnable implements Runnable {
    private final PurchaseConnectionReceiver _connectionReceiver;
    private final OperationResult _result;

    ConnectionFailureRunnable(PurchaseConnectionReceiver connectionReceiver, OperationResult result) {
        _connectionReceiver = connectionReceiver;
        _result = result;
    }

    @Override
    public void run() {
        _connectionReceiver.buyResultReceiver.receive(new Pair<OperationResult, Object>(_result, null));
    }
}
