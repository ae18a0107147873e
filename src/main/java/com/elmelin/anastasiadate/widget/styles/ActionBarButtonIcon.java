/*
 * Pairs each action bar button with the drawable resource shown for it; the id is fixed per
 * constant and read through iconId.
 */
package com.elmelin.anastasiadate.widget.styles;

import com.elmelin.anastasiadate.R;

/**
 * The buttons an action bar can show, each with its icon.
 */
public enum ActionBarButtonIcon {
    MENU(R.drawable.action_bar_menu),
    INBOX(R.drawable.action_bar_inbox),
    ACTIVE_CHATS(R.drawable.action_bar_active_chats),
    ONLINE(R.drawable.action_bar_online),
    BACK(R.drawable.action_bar_back),
    SEARCH(R.drawable.action_bar_search),
    SETTINGS(R.drawable.action_bar_settings),
    /**
     * LOGO uses the join header's logo drawable, not an action_bar_ icon.
     */
    LOGO(R.drawable.view_join_header_logo);

    private final int _iconId;

    ActionBarButtonIcon(int iconId) {
        _iconId = iconId;
    }

    public int iconId() {
        return _iconId;
    }
}
