// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.views;

import android.view.View;

import com.qulix.mdtlib.utils.LayoutUtils;
import com.qulix.mdtlib.views.interfaces.AppView;
import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * A view built from a layout resource for one controller. The layout is inflated in the
 * constructor with the controller's activity, so subclasses can use view() and controller() in
 * their field initializers and constructors.
 */
public class BasicView<ControllerType extends ViewController> implements AppView {

    private final ControllerType _controller;
    private final View _view;

    public BasicView(ControllerType controller, int layoutId) {
        _controller = controller;
        _view = LayoutUtils.inflateLayout(controller.activity(), layoutId);
    }

    public ControllerType controller() {
        return _controller;
    }

    @Override
    public View view() {
        return _view;
    }
}
