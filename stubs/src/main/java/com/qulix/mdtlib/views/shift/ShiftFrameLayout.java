// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.views.shift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children can be moved (shifted) by a distance in pixels. The distance is
 * absolute, not cumulative: shifting by 0 puts the content back in place.
 */
public class ShiftFrameLayout extends FrameLayout {

    private static final long ANIMATION_DURATION_MS = 250;

    private ShiftDirection _direction = ShiftDirection.Up;
    private int _shift;

    public ShiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves every child by shift pixels in the given direction, animated or at once.
     */
    public void shift(ShiftDirection direction, int shift, boolean animate) {
        _direction = direction;
        _shift = shift;

        float translationY = translationY();
        for (int i = 0; i < getChildCount(); i++)
            moveChild(getChildAt(i), translationY, animate);
    }

    /** Children added after a shift get the current shift too. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (_shift != 0)
            child.setTranslationY(translationY());
    }

    private float translationY() {
        switch (_direction) {
            case Up:
            default:
                return -_shift;
        }
    }

    private static void moveChild(View child, float translationY, boolean animate) {
        child.animate().cancel();
        if (animate)
            child.animate().translationY(translationY).setDuration(ANIMATION_DURATION_MS).start();
        else
            child.setTranslationY(translationY);
    }
}
