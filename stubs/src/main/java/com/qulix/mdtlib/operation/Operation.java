// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.operation;

import com.qulix.mdtlib.subscription.RunnableSubscription;

/**
 * Something that runs for a while and ends once, either by itself or when terminated.
 */
public interface Operation {

    /** Ends the operation; does nothing if it has already ended. */
    void terminate();

    boolean isEnded();

    /** Run once, when the operation ends. */
    RunnableSubscription endedEvent();
}
