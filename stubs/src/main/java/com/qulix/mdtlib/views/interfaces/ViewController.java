// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.views.interfaces;

import android.app.Activity;

import java.io.Serializable;

/**
 * A screen controller. It is Serializable so that a ViewControllerActivity can pass it in an
 * Intent and keep it across re-creation; fields that hold views or other live objects should be
 * transient.
 */
public interface ViewController extends Serializable {

    /** The activity the controller is currently attached to. */
    Activity activity();

    void setActivity(Activity activity);

    /** The controller's view. Implementations may return a more specific type. */
    AppView view();

    /** Called when the hosting screen comes to the foreground. */
    void onActivate();

    /** Called when the hosting screen leaves the foreground. */
    void onDeactivate();

    boolean isActive();
}
