package com.ss.union.sdk.report;

import com.ss.union.login.sdk.event.EventLogger;

import java.util.Map;

/**
 * Reports the redemption code events, all under one event.
 */
public class EventReporter {
    /**
     * The event name is fixed, so events differ only by the keys in params.
     */
    public static void report(Map<String, String> params) {
        EventLogger.logEventMap("ohayoo_sdk_code", params);
    }
}
