package com.ss.union.sdk.init.tracker;

import android.content.Context;

import com.ss.union.gamecommon.LGConfig;
import com.ss.union.login.sdk.event.EventLogger;

/**
 * Reports the events of the init screens, which run before the SDK has its device id; the event
 * log keeps them until it has one.
 */
public class InitTracker {
    private static InitTracker instance;

    public static void init(Context context, LGConfig config) {
        instance = new InitTracker();
    }

    /**
     * Null until init has run.
     */
    public static InitTracker getInstance() {
        return instance;
    }

    public void track(String category, String event, String label) {
        EventLogger.logEvent(category, event, label);
    }

    /**
     * Calls back once the event has been handed to the event log, or has failed to be.
     */
    public void trackWithCallback(String category, String event, String label, TrackCallback callback) {
        // Only a throw from track counts as failure; the callback then gets onFailure and never
        // onSuccess.
        try {
            track(category, event, label);
        } catch (Throwable e) {
            callback.onFailure();
            return;
        }
        callback.onSuccess();
    }

    public interface TrackCallback {
        void onSuccess();

        void onFailure();
    }
}
