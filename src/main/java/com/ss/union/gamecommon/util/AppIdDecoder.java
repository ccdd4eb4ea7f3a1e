package com.ss.union.gamecommon.util;

/**
 * The app id the game is given is its settings, a JSON object (dy_appID, ad_appID, appID and the
 * like), written with StringCodec under this class's key.
 */
public class AppIdDecoder {
    /**
     * Both directions must use this same key, or decode does not give back the JSON.
     */
    private static final String KEY = "lg_app_id";

    public static String encode(String json) {
        return StringCodec.encode(json, KEY);
    }

    public static String decode(String appId) {
        return StringCodec.decode(appId, KEY);
    }
}
