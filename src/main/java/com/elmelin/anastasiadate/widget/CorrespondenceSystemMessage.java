package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A line that shows a system message (for example a failed payment) over a screen's content.
 * Hidden until a message is shown.
 */
public class CorrespondenceSystemMessage extends TextView {
    public CorrespondenceSystemMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void show(String message) {
        setText(message);
        setVisibility(VISIBLE);
    }
}
