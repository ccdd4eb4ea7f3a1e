package com.ss.union.gamecommon.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on unless one came less than half a second before, so a double tap acts once.
 */
public class ThrottledClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500L;
    private final View.OnClickListener listener;
    /**
     * Starts one interval back so that the very first click passes even just after boot: at now
     * 300, 300 - (-500) = 800, which is not below 500.
     */
    private long lastClickTime = -MIN_INTERVAL;

    public ThrottledClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // The wait is measured from the last click passed on, so dropped taps do not extend it;
        // elapsedRealtime is not moved by clock changes.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
