/*
 * Logs SDK analytics events through DeviceIdentity. The tag/label methods all lead into send(),
 * which builds a JSONObject from alternating key/value arguments and passes the duration, or 0, as
 * the event value. The map methods convert a Map with toJson(). All of them except
 * logEventWithCodeMap call DeviceIdentity.onEvent with the category. put() is the shared insert
 * and swallows JSON errors, so a logging call does not throw them.
 */
package com.ss.union.login.sdk.event;

import com.ss.union.sdk.common.applog.DeviceIdentity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The SDK's analytics events. Each one goes to the event log through DeviceIdentity, with its
 * extra values as parameters; the category (always "Light_GAME" for the tag/label events) is not
 * sent.
 */
public final class EventLogger {
    /**
     * Labels of the download library's events that are reported.
     */
    public static final List<String> clickEventNames = Arrays.asList("click", "download_finish",
            "install_finish", "install_window_show", "download_failed");

    private EventLogger() {
    }

    public static void logEvent(String category, String tag, String label) {
        // No extra parameters: the params object sent is empty and the value is 0.
        send(tag, label, 0L);
    }

    public static void logEventWithValue(String category, String tag, String label, String value) {
        send(tag, label, 0L, "value", value);
    }

    public static void logEventWithCode(String category, String tag, String label, int code) {
        send(tag, label, 0L, "error_code", code);
    }

    public static void logEventWithErrorCode(String category, String tag, String label, String value, int code) {
        send(tag, label, 0L, "value", value, "error_code", code);
    }

    public static void logEventWithCodeDuration(String category, String tag, String label, int code, long duration) {
        send(tag, label, duration, "error_code", code);
    }

    public static void logEventWithDuration(String category, String tag, String label, String value, int code, long duration) {
        send(tag, label, duration, "value", value, "error_code", code);
    }

    public static void logEventWithLogId(String category, String tag, String label, String value, int code, long duration, String logId) {
        // A null value or logId leaves its key out, because JSONObject.put with a null value
        // removes the key instead of storing it.
        send(tag, label, duration, "value", value, "error_code", code, "log_id", logId);
    }

    public static void logEventWithLogIdOnly(String category, String tag, String label, String value, int code, String logId) {
        send(tag, label, 0L, "value", value, "error_code", code, "log_id", logId);
    }

    public static void logEventWithCodeMap(String category, String tag, String label, int code, long duration, Map<String, ?> params) {
        // The map's entries are sent together with error_code; an error_code key already in the
        // map is replaced by code.
        DeviceIdentity.onEventWithValue(tag, label, duration, put(toJson(params), "error_code", code));
    }

    public static void logEventMap(String category, String event, Map<String, ?> params) {
        DeviceIdentity.onEvent(category, event, toJson(params));
    }

    public static void logEventMap(String category, Map<String, ?> params) {
        // An empty string is passed as the event name.
        DeviceIdentity.onEvent(category, "", toJson(params));
    }

    public static void logEventMap(String category, JSONObject params) {
        DeviceIdentity.onEvent(category, "", params);
    }

    public static void logDebugEvent(String category, String event, Map<String, ?> params) {
        DeviceIdentity.onEvent(category, event, toJson(params));
    }

    private static void send(String tag, String label, long value, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        // Arguments are read in pairs, and i + 1 < length drops an unpaired last key. Example:
        // ("value", "a", "error_code", 5) gives {"value":"a","error_code":5}, while ("value", "a",
        // "x") gives only {"value":"a"}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(params, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        DeviceIdentity.onEventWithValue(tag, label, value, params);
    }

    private static JSONObject toJson(Map<String, ?> params) {
        // A null map becomes an empty JSON object rather than a null parameter.
        return params == null ? new JSONObject() : new JSONObject(params);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
