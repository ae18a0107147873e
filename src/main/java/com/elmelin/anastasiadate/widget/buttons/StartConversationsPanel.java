/*
 * A LinearLayout that gains one service button per configure call: each call inflates a button
 * layout, sets its text and pixel size, and appends it at the end, so calling configure again adds
 * buttons rather than replacing them. A tap hands the listener to the service, which calls the
 * listener method matching that service.
 */
package com.elmelin.anastasiadate.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.utils.LayoutUtils;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * A row of buttons that start a conversation with a lady.
 */
public class StartConversationsPanel extends LinearLayout {
    public StartConversationsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the service's button (text of textSize pixels); a tap starts it through listener. */
    public void configure(ViewController controller, final StartConversationListener listener, final ServiceInfo service, float textSize) {
        View button = LayoutUtils.inflateLayout(getContext(), R.layout.button_start_conversation);
        TextView text = (TextView) button.findViewById(R.id.text);
        text.setText(service.textId());
        // COMPLEX_UNIT_PX takes the size as raw pixels, with no scaling by density or font
        // settings.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // No reference to the handler is kept; it is created only to attach the click to this
        // button along with the controller.
        new ViewClickHandler(controller, button) {
            @Override
            public void handleClick() {
                service.start(listener);
            }
        };
        // Wrap-content in both directions, so each button takes its text's size and the row grows
        // with every call.
        addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
