/*
 * Keeps the list of letters the user has ticked and tells the parent correspondence view to show
 * the deletion menu while any are ticked and to hide it once none are. update and
 * clearCheckedLetters change the shared list and then refresh the menu. remove changes the list
 * only, so callers follow it with updateDeletionMenu.
 */
package com.elmelin.anastasiadate.widget.letters;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.views.correspondence.tabbed.CorrespondenceViewControllerInterface;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CheckedLettersController implements Serializable {

    private List<Letter> _checkedLetters;
    private CorrespondenceViewControllerInterface _parent;

    public CheckedLettersController(CorrespondenceViewControllerInterface parent) {
        _parent = parent;
        _checkedLetters = new LinkedList<Letter>();
    }

    private boolean isCheckedLettersEmpty() {
        return _checkedLetters.isEmpty();
    }

    /**
     * Returns the field itself, so changes made through it skip the menu refresh.
     */
    public List<Letter> checkedLetters() {
        return _checkedLetters;
    }

    public void clearCheckedLetters() {
        _checkedLetters.clear();
        updateDeletionMenu();
    }

    public boolean isChecked(final Letter letter) {
        return _checkedLetters.contains(letter);
    }

    /**
     * A letter checked twice is stored twice, and unchecking it removes only one occurrence.
     */
    public void update(final boolean isChecked, final Letter letter) {
        if (isChecked) {
            _checkedLetters.add(letter);
        } else {
            remove(letter);
        }
        updateDeletionMenu();
    }

    public void remove(final Letter letter) {
        _checkedLetters.remove(letter);
    }

    public void updateDeletionMenu() {
        if (isCheckedLettersEmpty()) {
            _parent.hideDeletionMenu();
        } else {
            _parent.showDeletionMenu();
        }
    }
}
