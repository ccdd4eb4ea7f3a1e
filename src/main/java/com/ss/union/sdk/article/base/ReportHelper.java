package com.ss.union.sdk.article.base;

import com.ss.union.sdk.common.applog.DeviceIdentity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an exception that the game reports to the SDK's event log.
 */
public class ReportHelper {

    public static void report(String title, String content) {
        JSONObject params = new JSONObject();
        // Only a failed put is caught; the event is still sent with the fields that were set.
        try {
            params.put("title", title);
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceIdentity.onEvent("Light_GAME", "report_exception", params);
    }
}
