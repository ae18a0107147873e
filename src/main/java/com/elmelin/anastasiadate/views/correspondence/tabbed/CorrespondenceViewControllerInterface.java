package com.elmelin.anastasiadate.views.correspondence.tabbed;

import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * The correspondence screen: inbox, outbox and trash tabs, and the deletion menu shown while letters
 * are checked.
 */
public interface CorrespondenceViewControllerInterface extends ViewController {

    void showDeletionMenu();

    void hideDeletionMenu();

    void onTabSelected(Folder folder);

    void onDeleteChecked();

    /** The mailbox folders, in the order of the tabs. */
    enum Folder { Inbox, Outbox, Trash }
}
