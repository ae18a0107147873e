// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.views.interfaces;

/**
 * A view that can save its state and apply it to a newly built view after re-creation.
 * ViewControllerActivity keeps the state in the saved instance state, so StateType should be
 * Serializable.
 */
public interface StatefulView<StateType> {

    StateType dumpState();

    void recallState(StateType state);
}
