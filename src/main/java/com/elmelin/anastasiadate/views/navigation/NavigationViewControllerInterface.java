package com.elmelin.anastasiadate.views.navigation;

import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * The startup router, as its view sees it.
 */
public interface NavigationViewControllerInterface extends ViewController {
}
