package com.elmelin.anastasiadate.widget.navigation.bar;

/**
 * Keeps the counters shown on the action bar's center buttons up to date.
 */
public interface ActionBarCounter {
    void updateUnreadCount();

    void updateChatsCount();
}
