package com.ss.union.vapp;

import android.content.Context;

import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.feedback.request.api.FeedbackApi;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The V app settings of the float ball (its icon and the page it opens, from the init option
 * vapp_config) and the user's ad vouchers, which the server keeps: fetchAccountAdVolume reads how
 * many are left, useAdVolume uses one.
 */
public class VAppUtils {

    private static String clickUrl;
    private static String icon;
    /**
     * volatile, because the count is written in request callbacks and may be read from any thread.
     */
    private static volatile int adVolumeCount;

    public static void setClickUrl(String url) {
        clickUrl = url;
    }

    public static void setIcon(String iconUrl) {
        icon = iconUrl;
    }

    public static String getH5Url() {
        return clickUrl;
    }

    public static String getBallIconUrl() {
        return icon;
    }

    public static int getAdVolumeCount() {
        return adVolumeCount;
    }

    /**
     * Only a successful reply changes the count. Until then it stays 0, and on error it keeps its
     * last value.
     */
    public static void fetchAccountAdVolume(Context context) {
        post("/vapp/ad_volume", null, new AdVolumeListener() {
            @Override
            public void onSuccess(String count) {
                adVolumeCount = Integer.parseInt(count);
            }

            @Override
            public void onError(int code, String msg) {
                VAppLog.error("VAppUtils", "fetchAccountAdVolume failed: " + code + "," + msg);
            }
        }, "count");
    }

    public static void useAdVolume(Context context, final AdVolumeListener listener) {
        post("/vapp/ad_volume/use", null, new AdVolumeListener() {
            @Override
            public void onSuccess(String orderId) {
                // The local count is lowered without fetching it again, and never goes below 0.
                adVolumeCount = Math.max(0, adVolumeCount - 1);
                listener.onSuccess(orderId);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        }, "order_id");
    }

    /**
     * Binds the V app account behind the token to the signed-in user; onSuccess gets the bound
     * nickname.
     */
    public static void bindAccount(String token, AdVolumeListener listener) {
        post("/vapp/bind", Collections.singletonMap("v_bind_token", token), listener, "nick_name");
    }

    /**
     * Posts the user's params plus the given ones to HttpClient.baseUrl + path and hands the
     * reply's data.[field] to the listener on the main thread.
     */
    private static void post(String path, Map<String, String> extra, final AdVolumeListener listener, final String field) {
        FeedbackApi.post(path, extra, new FeedbackApi.Parser<String>() {
            @Override
            public String parse(JSONObject reply) throws JSONException {
                return reply.getJSONObject("data").getString(field);
            }
        }, new LGSimpleHttpRequestCallback<String>() {
            @Override
            public void onSuccess(String value) {
                listener.onSuccess(value);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    /**
     * Shared by all three requests. onSuccess gets the value of the requested field: an order id,
     * a count or a nickname.
     */
    public interface AdVolumeListener {
        void onSuccess(String orderId);

        void onError(int code, String msg);
    }
}
