/*
 * Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata), which is not served: nothing is sent
 * anywhere; what the game reports is written to the log. The device id is made once and kept in the app's
 * preferences.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {
    static final String TAG = "TalkingData";
    private static Context context;

    public static void init(Context context, String appId, String channel) {
        TalkingDataGA.context = context.getApplicationContext();
        Log.i(TAG, "init appId:" + appId + " channel:" + channel);
    }

    public static Context getContext() {
        return context;
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tdga", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public static void onEvent(String eventId, Map<String, String> eventData) {
        Log.i(TAG, "onEvent " + eventId + " " + eventData);
    }
}
