// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.utils;

import android.view.View;

import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * A click listener tied to a controller: clicks are passed to handleClick() only while the
 * controller is active, or always when no controller is given.
 */
public abstract class ViewClickHandler implements View.OnClickListener {

    private final ViewController _controller;

    /** Creates a handler that the caller sets as a click listener itself. */
    public ViewClickHandler(ViewController controller) {
        _controller = controller;
    }

    /** Creates a handler and sets it as the click listener of view. */
    public ViewClickHandler(ViewController controller, View view) {
        this(controller);
        view.setOnClickListener(this);
    }

    /** Creates a handler and sets it as the click listener of the child of parent with the id. */
    public ViewClickHandler(ViewController controller, View parent, int id) {
        this(controller, findView(parent, id));
    }

    public abstract void handleClick();

    @Override
    public void onClick(View view) {
        if (_controller == null || _controller.isActive())
            handleClick();
    }

    private static View findView(View parent, int id) {
        View view = parent.findViewById(id);
        if (view == null)
            throw new IllegalArgumentException("No view with id 0x" + Integer.toHexString(id) + " to handle clicks on");
        return view;
    }
}
