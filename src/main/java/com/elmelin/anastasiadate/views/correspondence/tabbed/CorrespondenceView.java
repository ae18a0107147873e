/*
 * Builds the correspondence layout and wires its buttons to the controller. TABS and CONTROLS are
 * indexed by Folder ordinal, so the Folder values must follow the array order (inbox, outbox,
 * trash), and each array needs an entry for every value. showTab shows the chosen folder's
 * LettersControl, marks its tab selected, and hides the others.
 */
package com.elmelin.anastasiadate.views.correspondence.tabbed;

import android.view.View;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.widget.letters.LettersControl;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

/**
 * The tab buttons, one LettersControl a folder (only the selected one shown) and the deletion menu.
 */
public class CorrespondenceView extends BasicView<CorrespondenceViewControllerInterface> {

    /**
     * These are parallel arrays: index i holds the tab button and the list control of the folder
     * whose ordinal is i.
     */
    private static final int[] TABS     = {R.id.tab_inbox, R.id.tab_outbox, R.id.tab_trash};
    private static final int[] CONTROLS = {R.id.inbox_letters, R.id.outbox_letters, R.id.trash_letters};

    public CorrespondenceView(CorrespondenceViewControllerInterface controller) {
        super(controller, R.layout.view_correspondence);
        for (final CorrespondenceViewControllerInterface.Folder folder : CorrespondenceViewControllerInterface.Folder.values()) {
            // Each folder gets a click handler on its tab that forwards that folder to the
            // controller.
            new ViewClickHandler(controller, view(), TABS[folder.ordinal()]) {
                @Override
                public void handleClick() {
                    controller().onTabSelected(folder);
                }
            };
        }
        new ViewClickHandler(controller, view(), R.id.delete_checked) {
            @Override
            public void handleClick() {
                controller().onDeleteChecked();
            }
        };
    }

    public LettersControl letters(CorrespondenceViewControllerInterface.Folder folder) {
        // The cast requires the layout's view with that id to be a LettersControl.
        return (LettersControl) view().findViewById(CONTROLS[folder.ordinal()]);
    }

    public void showTab(CorrespondenceViewControllerInterface.Folder folder) {
        for (CorrespondenceViewControllerInterface.Folder each : CorrespondenceViewControllerInterface.Folder.values()) {
            // Both the list and the tab are updated in the same pass, so at most one folder is
            // visible and selected at a time.
            view().findViewById(CONTROLS[each.ordinal()]).setVisibility(each == folder ? View.VISIBLE : View.GONE);
            view().findViewById(TABS[each.ordinal()]).setSelected(each == folder);
        }
    }

    public void setDeletionMenuVisible(boolean visible) {
        view().findViewById(R.id.delete_checked).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
