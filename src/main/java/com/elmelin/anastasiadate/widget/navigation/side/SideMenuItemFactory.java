/*
 * A Factory that inflates a fresh side-menu item on each create call, so one factory can make
 * several independent items. Each item gets the icon and title resources, is tagged with its
 * SideMenuTabType so it can be told apart from other items, and runs the stored Runnable when
 * clicked.
 */
package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.functional.Factory;
import com.qulix.mdtlib.utils.ViewClickHandler;

/**
 * Makes a side menu item: an icon and a title, tagged with its type, with a hidden counter, and
 * running the action when pressed.
 */
public class SideMenuItemFactory implements Factory<View> {
    private final Context _context;
    private final SideMenuTabType _type;
    private final int _titleId;
    private final int _iconId;
    private final Runnable _action;

    public SideMenuItemFactory(Context context, SideMenuTabType type, int titleId, int iconId, Runnable action) {
        _context = context;
        _type = type;
        _titleId = titleId;
        _iconId = iconId;
        _action = action;
    }

    @Override
    public View create() {
        // Inflated with no parent, so the root's layout params are dropped;
        // SideMenuLayout.addTopView supplies match-parent width and wrap-content height when
        // appending.
        View item = LayoutInflater.from(_context).inflate(R.layout.side_menu_item, null);
        item.setTag(_type);
        ((ImageView) item.findViewById(R.id.side_menu_item_icon)).setImageResource(_iconId);
        ((TextView) item.findViewById(R.id.side_menu_item_title)).setText(_titleId);
        // Passes no controller, so the click is not tied to any screen controller.
        new ViewClickHandler(null, item) {
            @Override
            public void handleClick() {
                _action.run();
            }
        };
        return item;
    }
}
