/*
 * Builds on the plain side-menu item factory: create lets the base make the item, then sets the
 * error text and makes that view visible.
 */
package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;

/**
 * Makes a side menu item that also shows an error line under its title.
 */
public class SideMenuItemErrorFactory extends SideMenuItemFactory {
    private final int _errorId;

    public SideMenuItemErrorFactory(Context context, SideMenuTabType type, int titleId, int errorId, int iconId, Runnable action) {
        super(context, type, titleId, iconId, action);
        _errorId = errorId;
    }

    @Override
    public View create() {
        View item = super.create();
        TextView error = (TextView) item.findViewById(R.id.side_menu_item_error);
        // The view is looked up by id in the item the base made, so the item layout must contain
        // it; the error is set from a string resource.
        error.setText(_errorId);
        error.setVisibility(View.VISIBLE);
        return item;
    }
}
