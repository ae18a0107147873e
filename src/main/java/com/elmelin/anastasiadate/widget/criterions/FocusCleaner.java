package com.elmelin.anastasiadate.widget.criterions;

/**
 * Takes the focus away from whatever is being edited on the screen.
 */
public interface FocusCleaner {
    void clearFocus();
}
