package com.elmelin.anastasiadate.widget.scroll;

/** Told when the user starts and stops scrolling a view. */
public interface ScrollStateListener {
    void onScrollStart();

    void onScrollStopped();
}
