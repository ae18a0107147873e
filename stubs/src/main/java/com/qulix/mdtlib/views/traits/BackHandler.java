// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.views.traits;

/**
 * A controller that wants to handle the back key.
 */
public interface BackHandler {

    enum BackResult {
        /** The back press was consumed; nothing more is done. */
        FullyHandled,
        /** The default handling (finishing the activity) should follow. */
        ContinueHandling
    }

    BackResult handleBack();
}
