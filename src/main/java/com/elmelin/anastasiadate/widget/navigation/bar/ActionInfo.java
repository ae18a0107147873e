package com.elmelin.anastasiadate.widget.navigation.bar;

/**
 * One action bar button: the drawable it shows and what a press runs.
 */
public class ActionInfo {
    private final Runnable _action;
    private final int _iconId;

    public ActionInfo(Runnable action, int iconId) {
        _action = action;
        _iconId = iconId;
    }

    public Runnable action() {
        return _action;
    }

    public int iconId() {
        return _iconId;
    }
}
