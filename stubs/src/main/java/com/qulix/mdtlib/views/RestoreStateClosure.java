// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.views;

import java.io.Serializable;

/**
 * Saved view state in the form of a closure: it captures values from one view and applies them
 * to another (possibly new) view of the same type.
 */
public interface RestoreStateClosure<V> extends Serializable {

    void recall(V view);
}
