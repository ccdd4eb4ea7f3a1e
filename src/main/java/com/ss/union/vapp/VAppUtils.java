package com.ss.union.vapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.network.ApiException;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.sdk.article.base.AppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The V app settings of the float ball (its icon and the page it opens, from the init option
 * vapp_config) and the user's ad vouchers, which the server keeps: fetchAccountAdVolume reads how
 * many are left, fetchAdVolumeInfo uses one.
 */
public class VAppUtils {

    private static String clickUrl;
    private static String icon;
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

    public static void fetchAdVolumeInfo(Context context, final AdVolumeListener listener) {
        post("/vapp/ad_volume/use", null, new AdVolumeListener() {
            @Override
            public void onSuccess(String orderId) {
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
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("v_bind_token", token));
        post("/vapp/bind", params, listener, "nick_name");
    }

    /**
     * Posts the user's params plus the given ones to HttpClient.baseUrl + path and hands the
     * reply's data.[field] to the listener on the main thread.
     */
    private static void post(String path, List<FormParam> extra, final AdVolumeListener listener, final String field) {
        final Handler main = new Handler(Looper.getMainLooper());
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("app_id", SdkManager.getInstance().getAppId()));
        params.add(new FormParam("open_id", AppData.getInstance().getOpenId()));
        params.add(new FormParam("login_token", AppData.getInstance().getToken()));
        if (extra != null) {
            params.addAll(extra);
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(String body) {
                final String value;
                try {
                    value = new JSONObject(body).getJSONObject("data").getString(field);
                } catch (Exception e) {
                    onError(new ApiException(-2001, e.getMessage()));
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(value);
                    }
                });
            }

            @Override
            public void onError(final ApiException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e.getErrorCode(), e.getErrorMessage());
                    }
                });
            }
        };
        try {
            HttpClient.getInstance().postAsync(HttpClient.baseUrl + path, params, callback);
        } catch (Exception e) {
            callback.onError(new ApiException(-1, e.getMessage()));
        }
    }

    public interface AdVolumeListener {
        void onSuccess(String orderId);

        void onError(int code, String msg);
    }
}
