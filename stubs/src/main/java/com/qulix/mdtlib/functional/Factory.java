// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.functional;

/**
 * Makes a new value on each call.
 */
public interface Factory<T> {

    T create();
}
