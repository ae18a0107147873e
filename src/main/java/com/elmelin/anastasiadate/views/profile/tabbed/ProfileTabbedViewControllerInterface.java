package com.elmelin.anastasiadate.views.profile.tabbed;

import com.qulix.mdtlib.views.interfaces.ViewController;

public interface ProfileTabbedViewControllerInterface extends ViewController {
    /** Toggles between the header shown above the tabs and the tabs alone. */
    void changeFocus();

    /** Shows the tabs alone, without the header. */
    void focusBottom();

    void selectTab(int tabIndex);
}
