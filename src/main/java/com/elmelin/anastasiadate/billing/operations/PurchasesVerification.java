/*
 * Runs the verifier over a copied queue of purchases, one at a time. Each answer records an
 * accepted purchase and starts the next check. The empty queue delivers the accepted list and ends
 * the operation, and terminating early also ends the check in flight.
 */
package com.elmelin.anastasiadate.billing.operations;

import com.elmelin.anastasiadate.billing.OperationResult;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.operation.SimpleOperation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Verifies purchases one after another; the receiver gets those the verifier accepted (OK), in
 * input order. Ends after answering.
 */
public class PurchasesVerification extends SimpleOperation {

    /** Checks one purchase, on the server for instance. */
    public interface PurchaseVerifier {
        Operation verify(Purchase purchase, Receiver<OperationResult> receiver);
    }

    private final PurchaseVerifier _verifier;
    private final LinkedList<Purchase> _purchases;
    /**
     * The receiver is handed this same list instance.
     */
    private final List<Purchase> _verified = new ArrayList<>();
    private final Receiver<List<Purchase>> _receiver;
    /**
     * The check in flight, kept so that terminate can end it.
     */
    private Operation _current;

    public PurchasesVerification(PurchaseVerifier verifier, List<Purchase> purchases, Receiver<List<Purchase>> receiver) {
        _verifier = verifier;
        _purchases = new LinkedList<>(purchases);
        _receiver = receiver;
        // An empty input answers at once with an empty list, before the constructor returns.
        verifyNext();
    }

    private void verifyNext() {
        if (_purchases.isEmpty()) {
            _receiver.receive(_verified);
            terminate();
            return;
        }
        final Purchase purchase = _purchases.removeFirst();
        // If the verifier answers synchronously, verifyNext recurses before verify returns, and
        // _current is assigned afterwards.
        _current = _verifier.verify(purchase, new Receiver<OperationResult>() {
            @Override
            public void receive(OperationResult result) {
                if (isEnded())
                    return;
                // For example, results OK, error and OK for A, B and C give [A, C].
                if (result.isOk())
                    _verified.add(purchase);
                verifyNext();
            }
        });
    }

    @Override
    public void terminate() {
        // The current check is ended first, so its answer cannot arrive after the operation has
        // ended.
        if (_current != null)
            _current.terminate();
        super.terminate();
    }
}
