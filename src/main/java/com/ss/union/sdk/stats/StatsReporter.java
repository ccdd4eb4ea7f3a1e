package com.ss.union.sdk.stats;

import com.ss.union.login.sdk.event.EventLogger;

import java.util.Map;

/**
 * Reports the user feedback events, all under one event.
 */
public class StatsReporter {
    /**
     * The event name is fixed, so events differ only by the keys in params.
     */
    public static void report(Map<String, String> params) {
        EventLogger.logEventMap("ohayoo_sdk_feedback", params);
    }
}
