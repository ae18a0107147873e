/*
 * Snaps a horizontal scroll to whole items: configure sets the item width, and each touch release
 * or cancel smooth-scrolls to the nearest multiple of it. An optional listener hears a start on
 * each touch down and a stop on each release or cancel.
 */
package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.elmelin.anastasiadate.widget.scroll.ScrollStateListener;

/**
 * A horizontal strip of items of one width; a released scroll settles on the nearest item.
 */
public class HorizontalViewSlider extends HorizontalScrollView {
    private int _itemLength = 1;
    private ScrollStateListener _listener;

    public HorizontalViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(int itemLength) {
        // Clamped to at least 1 so the division in onTouchEvent never divides by zero; the default
        // of 1 makes every pixel a snap point.
        _itemLength = Math.max(1, itemLength);
    }

    public void setScrollStateListener(ScrollStateListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling runs first so dragging still works, and its result is returned
        // unchanged.
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && _listener != null)
            _listener.onScrollStart();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Rounds to the nearest item edge: with 200-pixel items, a scroll of 290 gives 1.45,
            // rounded to 1, settling at 200; 310 gives 1.55, rounded to 2, settling at 400.
            smoothScrollTo(Math.round((float) getScrollX() / _itemLength) * _itemLength, 0);
            if (_listener != null)
                _listener.onScrollStopped();
        }
        return handled;
    }
}
