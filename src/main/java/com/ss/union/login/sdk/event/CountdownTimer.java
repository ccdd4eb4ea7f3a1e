package com.ss.union.login.sdk.event;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the seconds left until a code may be sent again, from the time it was last sent. It
 * ticks once a second on the main thread while resumed and stops at zero.
 */
public class CountdownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickListener listener;
    private long startMs;
    private int retrySec;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Counts whole seconds. For example, retrySec 60 with 2.5 s gone gives 60 - 2 = 58.
            // After a long pause the value can go below zero, so the listener gets it clamped to
            // 0.
            long left = retrySec - (System.currentTimeMillis() - startMs) / 1000;
            listener.onTick(Math.max(left, 0));
            if (left > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountdownTimer(long startMs, int retrySec, TickListener listener) {
        this.startMs = startMs;
        this.retrySec = retrySec;
        this.listener = listener;
    }

    public void restart(long nowMs, int retrySec) {
        this.startMs = nowMs;
        this.retrySec = retrySec;
        resume();
    }

    public void resume() {
        // Removing first keeps a single chain of ticks, so repeated resume calls do not speed up
        // the count.
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void pause() {
        handler.removeCallbacks(tick);
    }

    public interface TickListener {
        void onTick(long secondsLeft);
    }
}
