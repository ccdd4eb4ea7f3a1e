/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: its entry
 * point. b() gives the phone account API; d() gives the platform (third-party) authorization,
 * which hands the platform's auth code on to the SDK's own server (HttpClient.baseUrl, path
 * /passport/auth/login) and answers on the main thread.
 */
package com.bytedance.sdk.account.d;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.account.a.a.a_2;
import com.bytedance.sdk.account.a.e;
import com.ss.union.gamecommon.network.FormParam;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class d {

    public static e b(Context context) {
        return new e();
    }

    public static d d(Context context) {
        return new d();
    }

    public void a(String platformAppId, String platform, String authCode, long expiresIn, Map<String, String> extra,
                  final a_2<com.bytedance.sdk.account.a.a.e> callback) {
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("platform_app_id", platformAppId));
        params.add(new FormParam("platform", platform));
        params.add(new FormParam("code", authCode));
        params.add(new FormParam("device_id", AppLog.getDid()));
        e.request("/passport/auth/login", params, new e.Answer() {
            @Override
            public void on(JSONObject data, int errorCode, String errorMsg) {
                com.bytedance.sdk.account.a.a.e result = new com.bytedance.sdk.account.a.a.e();
                result.a = data != null;
                result.c = data != null ? 0 : errorCode;
                result.d = data != null ? null : errorMsg;
                callback.a(result);
            }
        });
    }
}
