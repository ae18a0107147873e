/*
 * A view pager whose paging can be switched off: while disabled, it neither takes a touch from its
 * children nor handles one itself, so a zoomed photo gets every drag.
 */
package com.elmelin.anastasiadate.widget.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager of photos whose swiping can be turned off (while a photo is zoomed).
 */
public class PhotoSlider extends ViewPager {
    private boolean _swipesEnabled = true;

    public PhotoSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableSwipes(boolean enabled) {
        _swipesEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because of the short-circuit, the pager's own touch tracking never sees the event while
        // swipes are disabled.
        return _swipesEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return _swipesEnabled && super.onTouchEvent(event);
    }
}
