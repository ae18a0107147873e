package com.elmelin.anastasiadate.widget.navigation.side;

/**
 * Opens and closes the side drawers of a screen.
 */
public interface SideViewsControllerInterface {
    void toggleLeftView();

    void toggleRightView();
}
