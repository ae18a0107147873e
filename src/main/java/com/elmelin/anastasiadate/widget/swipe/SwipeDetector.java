/*
 * Routes the touches that pass through a gesture overlay into a GestureDetector driven by the
 * given listener, with the overlay's gesture trail hidden. Nothing is kept on the instance: the
 * overlay's listener holds the detector for as long as that listener stays registered.
 */
package com.elmelin.anastasiadate.widget.swipe;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds the touches that pass through a gesture overlay to a swipe listener; the overlay's
 * children still get every touch.
 */
public class SwipeDetector {

    public SwipeDetector(Context context, GestureOverlayView overlay, SwipeListener listener) {
        final GestureDetector detector = new GestureDetector(context, listener);
        overlay.setGestureVisible(false);
        // Every phase, including start and cancel, is forwarded so the detector sees the down
        // event that begins each sequence and every event after it.
        overlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView view, MotionEvent event) {
                detector.onTouchEvent(event);
            }

            @Override
            public void onGesture(GestureOverlayView view, MotionEvent event) {
                detector.onTouchEvent(event);
            }

            @Override
            public void onGestureEnded(GestureOverlayView view, MotionEvent event) {
                detector.onTouchEvent(event);
            }

            @Override
            public void onGestureCancelled(GestureOverlayView view, MotionEvent event) {
                detector.onTouchEvent(event);
            }
        });
    }
}
