package com.elmelin.anastasiadate.widget.photo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.qulix.mdtlib.images.widget.LazyLoadImageView;

/**
 * A lazily loaded photo that a double tap zooms in (twice its size) and out; a single tap runs
 * onClick. updateLock tells whether the photo is zoomed, so its holder can stop paging meanwhile.
 */
public class ZoomableLazyLoadImageView extends LazyLoadImageView {
    private static final float ZOOM = 2f;

    private final GestureDetector _gestures;
    private boolean _zoomed;

    public ZoomableLazyLoadImageView(Context context, final Runnable onClick) {
        super(context);
        _gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                onClick.run();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                setZoomed(!_zoomed);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
                if (!_zoomed)
                    return false;
                setTranslationX(getTranslationX() - distanceX);
                setTranslationY(getTranslationY() - distanceY);
                return true;
            }
        });
    }

    private void setZoomed(boolean zoomed) {
        _zoomed = zoomed;
        setScaleX(zoomed ? ZOOM : 1f);
        setScaleY(zoomed ? ZOOM : 1f);
        setTranslationX(0);
        setTranslationY(0);
        updateLock(zoomed);
    }

    /** Called with true when the photo is zoomed in, with false when it is back to its size. */
    protected void updateLock(boolean locked) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return _gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
