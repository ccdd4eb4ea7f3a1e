/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: where the game's device id is
 * handed to the ad SDK.
 */
package com.bytedance.sdk.openadsdk;

import android.util.Log;

public class TTGameAdapter {
    static String did;

    public static void setDid(String did) {
        TTGameAdapter.did = did;
        Log.i("TTAdSdk", "setDid:" + did);
    }
}
