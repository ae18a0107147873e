// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple event: subscribers are Runnables, and run() calls each of them in subscription order.
 */
public class RunnableSubscription implements Runnable {

    private final List<Runnable> _subscribers = new ArrayList<Runnable>();

    public void subscribe(Runnable subscriber) {
        synchronized (_subscribers) {
            _subscribers.add(subscriber);
        }
    }

    /** Removes one subscription of the given runnable; does nothing if it is not subscribed. */
    public void unSubscribe(Runnable subscriber) {
        synchronized (_subscribers) {
            _subscribers.remove(subscriber);
        }
    }

    /**
     * Runs a copy of the subscriber list, so subscribers may subscribe or unsubscribe while
     * running.
     */
    @Override
    public void run() {
        List<Runnable> copy;
        synchronized (_subscribers) {
            copy = new ArrayList<Runnable>(_subscribers);
        }
        for (Runnable subscriber : copy)
            subscriber.run();
    }
}
