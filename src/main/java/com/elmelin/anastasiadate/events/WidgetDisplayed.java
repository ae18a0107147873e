package com.elmelin.anastasiadate.events;

import com.elmelin.anastasiadate.data.Widget;

/**
 * Posted on the event bus when a tracked widget is shown.
 */
public class WidgetDisplayed {
    private final Widget _widget;

    public WidgetDisplayed(Widget widget) {
        _widget = widget;
    }
}
