/*
 * Builds one shared holder of several app identifiers by decoding a stored or supplied encoded
 * string into JSON. init first takes the value saved under "appID" in the "game_applog_stats"
 * preferences and falls back to its argument when that is empty. It copies six JSON fields into
 * public fields and saves the decoded "appID" back under "local_appID". Once a call fully
 * succeeds, later calls return the same instance without reading anything again.
 */
package com.ss.union.sdk.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.AppIdDecoder;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取 AppId 配置信息，解析成功后缓存在单例中
 */
public class AppIdConfig {
    private static AppIdConfig instance;
    private SharedPreferences prefs;
    private boolean initialized;
    public String dyAppId;
    public String adAppId;
    public String apAppId;
    public String ttAppId;
    public String appId;
    public String douyinPlatformAppId;
    private String cachedAppId;

    private AppIdConfig(Context context) {
        prefs = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
    }

    public static AppIdConfig init(Context context, String appId) {
        // Only a fully parsed instance is reused; after a JSONException initialized stays false,
        // so the next call builds a new instance and tries again.
        if (instance != null && instance.initialized) {
            return instance;
        }
        instance = new AppIdConfig(context);
        try {
            instance.cachedAppId = instance.prefs.getString("appID", "");
            if (StringUtils.isEmpty(instance.cachedAppId)) {
                instance.cachedAppId = appId;
            }
            // The decoded text must be a JSON object, or the JSONObject constructor throws and
            // every field stays null.
            String json = AppIdDecoder.decode(instance.cachedAppId);
            DebugLog.log("LightGameLog", "local appId json：" + json);
            JSONObject data = new JSONObject(json);
            // optString gives an empty string, not null, for a missing key, so after a successful
            // parse none of these fields is null.
            instance.dyAppId = data.optString("dy_appID");
            instance.adAppId = data.optString("ad_appID");
            instance.apAppId = data.optString("ap_appID");
            instance.ttAppId = data.optString("tt_appID");
            instance.appId = data.optString("appID");
            instance.douyinPlatformAppId = data.optString("douyin_platform_app_id");
            // An empty "appID" is never written, so an earlier stored "local_appID" survives.
            if (!TextUtils.isEmpty(instance.appId)) {
                instance.prefs.edit().putString("local_appID", instance.appId).apply();
            }
            instance.initialized = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return instance;
    }
}
