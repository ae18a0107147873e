// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.operation;

import com.qulix.mdtlib.subscription.RunnableSubscription;

/**
 * An operation that ends once: the first terminate() marks it ended and runs endedEvent, later
 * calls do nothing.
 */
public class SimpleOperation implements Operation {

    private final RunnableSubscription _endedEvent = new RunnableSubscription();
    private boolean _ended;

    @Override
    public void terminate() {
        if (_ended)
            return;
        _ended = true;
        _endedEvent.run();
    }

    @Override
    public boolean isEnded() {
        return _ended;
    }

    @Override
    public RunnableSubscription endedEvent() {
        return _endedEvent;
    }
}
