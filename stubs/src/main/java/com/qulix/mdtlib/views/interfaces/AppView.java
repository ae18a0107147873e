// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.views.interfaces;

import android.view.View;

/**
 * A screen view: wraps the android View that is shown for a controller.
 */
public interface AppView {

    View view();
}
