/*
 * Watches every touch that passes through the frame with a GestureDetector. On a fling that is
 * mostly to the right and longer than 60 dp, it asks the listener first to swipe back and then, if
 * that is not taken, to handle the overlay. The detector only observes the events, so children
 * receive every touch as usual.
 */
package com.ss.union.sdk.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that reports a swipe to the right across it: first as a swipe back, and when the
 * listener does not take that, as a swipe on the overlay.
 */
public class SwipeOverlayFrameLayout extends FrameLayout {
    private OnSwipeListener listener;
    private final GestureDetector detector;

    public SwipeOverlayFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This converts 60 dp into pixels; at a density of 3 it is 180 px.
        final float minDistance = 60 * context.getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without a listener, or without both end events, the fling is not handled.
                if (listener == null || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // For example, at density 3 a fling with dx 200 and dy 50 passes. One with dx 200
                // and dy -250 fails because it is mostly vertical, and any leftward fling fails
                // because dx is negative.
                if (dx > minDistance && Math.abs(dx) > Math.abs(dy)) {
                    // Because of the short-circuit, onSwipeOverlay runs only when onSwipeBack
                    // returns false.
                    return listener.onSwipeBack() || listener.onSwipeOverlay();
                }
                return false;
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's return value is ignored, so the gesture never takes events away from the
        // children.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface OnSwipeListener {
        boolean onSwipeBack();

        boolean onSwipeOverlay();
    }
}
