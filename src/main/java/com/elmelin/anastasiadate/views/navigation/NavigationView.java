package com.elmelin.anastasiadate.views.navigation;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.views.BasicView;

/**
 * The splash shown while the startup router decides where to go.
 */
public class NavigationView extends BasicView<NavigationViewControllerInterface> {

    public NavigationView(NavigationViewControllerInterface controller) {
        super(controller, R.layout.navigation_view);
    }
}
