/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: its phone
 * account API. Sending an SMS code and logging in with it are handed on to the SDK's own server
 * (HttpClient.baseUrl, paths /passport/mobile/send_code and /passport/mobile/sms_login) through
 * the SDK's HttpClient, so the server's session cookie reaches the SDK's later requests. The
 * callbacks run on the main thread.
 */
package com.bytedance.sdk.account.a;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.account.a.a.d;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.network.HttpClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class e {

    /**
     * Sends an SMS code to mobile ("area-number"). Error 1105 means the server wants the slider
     * captcha first.
     */
    public void a(String mobile, String captcha, int type, final com.bytedance.sdk.account.f.b.a.b callback) {
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("mobile", mobile));
        params.add(new FormParam("captcha", captcha));
        params.add(new FormParam("type", String.valueOf(type)));
        request("/passport/mobile/send_code", params, new Answer() {
            @Override
            public void on(JSONObject data, int errorCode, String errorMsg) {
                d<com.bytedance.sdk.account.f.a.e> response = new d<>();
                response.h = new com.bytedance.sdk.account.f.a.e();
                if (data != null) {
                    response.h.s = data.optInt("retry_time", 60);
                    callback.e(response);
                    return;
                }
                response.c = errorCode;
                response.d = errorMsg;
                response.h.a = errorCode;
                response.h.b = errorMsg;
                if (errorCode == 1105) {
                    callback.f(response);
                } else {
                    callback.a(response, errorCode);
                }
            }
        });
    }

    /**
     * Logs in with the code sent to mobile ("area-number").
     */
    public void a(String mobile, String code, String captcha, final com.bytedance.sdk.account.f.b.a.a_2 callback) {
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("mobile", mobile));
        params.add(new FormParam("code", code));
        params.add(new FormParam("captcha", captcha));
        params.add(new FormParam("device_id", AppLog.getDid()));
        request("/passport/mobile/sms_login", params, new Answer() {
            @Override
            public void on(JSONObject data, int errorCode, String errorMsg) {
                d<com.bytedance.sdk.account.f.a.d> response = new d<>();
                response.h = new com.bytedance.sdk.account.f.a.d();
                if (data != null) {
                    callback.e(response);
                    return;
                }
                response.c = errorCode;
                response.d = errorMsg;
                callback.a(response, errorCode);
            }
        });
    }

    /**
     * Posts to the SDK's server off the main thread and answers on it: the response's data on
     * success, else its error code and message (-1 when the server cannot be reached).
     */
    public static void request(final String path, final List<FormParam> params, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                int errorCode = -1;
                String errorMsg;
                try {
                    JSONObject json = new JSONObject(HttpClient.getInstance().post(HttpClient.baseUrl + path, params));
                    JSONObject body = json.optJSONObject("data");
                    if ("success".equals(json.optString("message"))) {
                        data = body == null ? new JSONObject() : body;
                    } else if (body != null) {
                        errorCode = body.optInt("error_code", -1);
                    }
                    errorMsg = body == null ? json.optString("message") : body.optString("error_msg");
                } catch (Exception e) {
                    errorMsg = String.valueOf(e.getMessage());
                }
                final JSONObject result = data;
                final int code = errorCode;
                final String msg = errorMsg;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.on(result, code, msg);
                    }
                });
            }
        }).start();
    }

    public interface Answer {
        void on(JSONObject data, int errorCode, String errorMsg);
    }
}
