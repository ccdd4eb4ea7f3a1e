/*
 * Stand-in for the AnyThink (TopOn) ad SDK (com.anythink), which is not served: its entry point. No ad server is
 * reached; the ads answer from here (ATRewardVideoAd, ATSplashAd).
 */
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class ATSDK {
    private static String appId;
    private static String appKey;

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
        Log.i("anythink", "init appId:" + appId);
    }

    // Reports in the log whether init was given what it needs.
    public static void integrationChecking(Context context) {
        boolean ready = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        Log.i("anythink", "integration checking: " + (ready ? "appId and appKey set" : "appId or appKey missing"));
    }
}
