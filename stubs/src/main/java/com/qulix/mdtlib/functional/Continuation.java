// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.functional;

/**
 * The end of an asynchronous step: either a value arrives through receive, or the step failed
 * and catchException gets the reason.
 */
public interface Continuation<T> extends Receiver<T> {

    void catchException(Throwable error);
}
