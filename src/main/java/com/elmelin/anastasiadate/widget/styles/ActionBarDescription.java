package com.elmelin.anastasiadate.widget.styles;

import java.io.Serializable;

/**
 * What an action bar shows: its buttons and, when given, a title and a subtitle (either may be
 * null, which clears it).
 */
public class ActionBarDescription implements Serializable {
    private final ActionBarButtonIcon[] _buttons;
    private final boolean _titleEnable;
    private final String _title;
    private final String _subTitle;

    /**
     * A bar with buttons only; the title and subtitle are left as they are.
     */
    public ActionBarDescription(ActionBarButtonIcon[] buttons) {
        _buttons = buttons;
        _titleEnable = false;
        _title = null;
        _subTitle = null;
    }

    public ActionBarDescription(ActionBarButtonIcon[] buttons, String title, String subTitle) {
        _buttons = buttons;
        _titleEnable = true;
        _title = title;
        _subTitle = subTitle;
    }

    public ActionBarButtonIcon[] buttons() {
        return _buttons;
    }

    public boolean isTitleEnable() {
        return _titleEnable;
    }

    public String title() {
        return _title;
    }

    public boolean isSubTitleEnable() {
        return _titleEnable;
    }

    public String subTitle() {
        return _subTitle;
    }
}
