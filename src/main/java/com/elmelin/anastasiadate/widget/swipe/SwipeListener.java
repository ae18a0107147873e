package com.elmelin.anastasiadate.widget.swipe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * Runs a task on a vertical fling up or down, while its controller (if given) is active.
 */
public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    private final int _minDistance;
    private final int _minVelocity;
    private Runnable _onUpSwipe;
    private Runnable _onDownSwipe;
    private ViewController _controller;

    public SwipeListener(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        _minDistance = configuration.getScaledTouchSlop();
        _minVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public SwipeListener withOnUpSwipeRunnable(Runnable task) {
        _onUpSwipe = task;
        return this;
    }

    public SwipeListener withOnDownSwipeRunnable(Runnable task) {
        _onDownSwipe = task;
        return this;
    }

    public SwipeListener withViewController(ViewController controller) {
        _controller = controller;
        return this;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    /**
     * A fling counts when it goes further vertically than horizontally, beyond the touch slop
     * and faster than the minimum fling velocity.
     */
    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null || (_controller != null && !_controller.isActive()))
            return false;
        float dy = end.getY() - start.getY();
        if (Math.abs(dy) < _minDistance || Math.abs(dy) < Math.abs(end.getX() - start.getX()) || Math.abs(velocityY) < _minVelocity)
            return false;
        Runnable task = dy < 0 ? _onUpSwipe : _onDownSwipe;
        if (task != null)
            task.run();
        return task != null;
    }
}
