package com.ss.union.vapp.buoy;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives the touch events that NoScrollFrameLayout takes from its children during a drag.
 */
public interface TouchProxyListener {

    /**
     * Each event taken from a child arrives here instead of at that child.
     */
    void onProxyTouch(View view, MotionEvent event);
}
