package com.ss.union.login.sdk.module.user.report;

import com.ss.union.login.sdk.event.EventLogger;

import java.util.Map;

/**
 * Reports what the user does on the login screens: windows shown, clicks and login results.
 */
public final class UserActionReporter {

    private UserActionReporter() {
    }

    public static void reportShow(Map<String, String> params) {
        // All three events share the category "user_action".
        EventLogger.logEventMap("user_action", "launch_show", params);
    }

    public static void reportClick(Map<String, String> params) {
        EventLogger.logEventMap("user_action", "launch_click", params);
    }

    public static void reportResult(Map<String, String> params) {
        EventLogger.logEventMap("user_action", "launch_result", params);
    }

    /**
     * The reported status of a login type: both phone types report as "mobile_phone", the others
     * as their lower-case value.
     */
    public static String getLaunchStatus(String loginType) {
        // A null type reports as an empty string; "Phone" becomes "mobile_phone".
        String type = loginType == null ? "" : loginType.toLowerCase();
        return type.contains("phone") ? "mobile_phone" : type;
    }
}
