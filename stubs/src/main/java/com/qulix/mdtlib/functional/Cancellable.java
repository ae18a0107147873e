// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.functional;

/**
 * Work that can be stopped before it is done.
 */
public interface Cancellable {

    void cancel();
}
