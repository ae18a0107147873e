// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.functional;

/**
 * Takes one value.
 */
public interface Receiver<T> {

    void receive(T value);
}
