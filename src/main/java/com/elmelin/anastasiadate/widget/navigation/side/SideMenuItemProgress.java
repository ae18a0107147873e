/*
 * A Factory that inflates the progress item layout on each create call and tags it with its
 * SideMenuTabType, like the normal item factory, so the spinner carries the same tag as the item
 * for that type.
 */
package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.functional.Factory;

/**
 * Makes the side menu item shown while its content is still loading: a spinner.
 */
public class SideMenuItemProgress implements Factory<View> {
    private final Context _context;
    private final SideMenuTabType _type;

    public SideMenuItemProgress(Context context, SideMenuTabType type) {
        _context = context;
        _type = type;
    }

    @Override
    public View create() {
        // No parent is given; the side menu sets the layout params when it appends the item.
        View item = LayoutInflater.from(_context).inflate(R.layout.side_menu_item_progress, null);
        item.setTag(_type);
        return item;
    }
}
