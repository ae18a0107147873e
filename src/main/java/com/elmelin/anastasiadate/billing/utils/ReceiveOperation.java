package com.elmelin.anastasiadate.billing.utils;

import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.SimpleOperation;

/**
 * An operation that waits for one value: it passes it to receiver, then ends. A value that comes
 * after the operation ended is dropped.
 */
public class ReceiveOperation<T> extends SimpleOperation implements Receiver<T> {
    private final Receiver<T> _receiver;

    public ReceiveOperation(Receiver<T> receiver) {
        _receiver = receiver;
    }

    @Override
    public void receive(T value) {
        if (isEnded())
            return;
        _receiver.receive(value);
        terminate();
    }
}
