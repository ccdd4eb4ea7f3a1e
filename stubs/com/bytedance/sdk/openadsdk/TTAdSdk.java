/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: its entry point. No ad server is
 * reached; the ads it answers with are made here (see TTAdNative).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        if (TextUtils.isEmpty(config.appId)) {
            throw new IllegalArgumentException("TTAdConfig.appId is empty");
        }
        adManager.config = config;
        adManager.personalizedAdsBlocked = config.blockPersonalizedAds;
        Log.i("TTAdSdk", "init appId:" + config.appId + " appName:" + config.appName);
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
