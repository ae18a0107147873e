/*
 * An Animation that, each frame of its 300 ms, sets the target view's layout height by linear
 * interpolation between two values and requests a new layout, reporting to the given listener.
 */
package com.elmelin.anastasiadate.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from one value to another.
 */
public class VerticalResizeAnimation extends Animation {
    private static final long DURATION = 300;

    private final View _view;
    private final float _fromHeight;
    private final float _toHeight;

    public VerticalResizeAnimation(View view, float fromHeight, float toHeight, AnimationListener listener) {
        _view = view;
        _fromHeight = fromHeight;
        _toHeight = toHeight;
        setDuration(DURATION);
        setAnimationListener(listener);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Example: from 100 to 400 at interpolated time 0.5 gives 100 + 300 * 0.5 = 250; the cast
        // truncates any fraction toward zero.
        _view.getLayoutParams().height = (int) (_fromHeight + (_toHeight - _fromHeight) * interpolatedTime);
        _view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation system that the view's bounds change while this runs.
        return true;
    }
}
