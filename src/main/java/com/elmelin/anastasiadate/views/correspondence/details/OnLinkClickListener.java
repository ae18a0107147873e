package com.elmelin.anastasiadate.views.correspondence.details;

/** The app screens a letter body links to ("mobile:..." links). */
public interface OnLinkClickListener {
    void onOnlineLadiesClick();

    void onSearchLadiesClick();

    void onInboxClick();

    void onSiteClick();

    void onProfileClick();
}
