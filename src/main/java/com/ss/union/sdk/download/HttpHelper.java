/*
 * Sends GET requests and form-encoded POSTs through the SDK's shared OkHttp client and reports
 * back on OkHttp's callback thread. The listener's a method receives the body string on a 2xx
 * response, or an IOException on a network failure or any other status. A null listener is
 * allowed: the request is still sent and its result is dropped.
 */
package com.ss.union.sdk.download;

import com.ss.android.c.a.c.k;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.okhttp3.Call;
import com.ss.union.okhttp3.Callback;
import com.ss.union.okhttp3.FormBody;
import com.ss.union.okhttp3.OkHttpClient;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.Response;

import java.io.IOException;
import java.util.Map;

/**
 * 下载库的网络请求，走 SDK 共用的 OkHttpClient
 */
public class HttpHelper {

    public static OkHttpClient getClient() {
        return HttpClient.getInstance().getClient();
    }

    public static void get(String url, k listener) {
        enqueue(new Request.Builder().url(url).build(), listener);
    }

    public static void post(String url, Map<String, Object> params, k listener) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf sends a null value as the text "null". A null map sends an empty
                // form.
                body.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), listener);
    }

    private static void enqueue(Request request, final k listener) {
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.a(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the listener check because string() also closes it, so
                // the response is released even when there is no listener.
                String body = response.body() == null ? "" : response.body().string();
                if (listener == null) {
                    return;
                }
                // isSuccessful is true for codes 200 to 299. For example, a 404 reaches the
                // listener as an IOException reading "http status 404", and the body already read
                // is not passed on.
                if (response.isSuccessful()) {
                    listener.a(body);
                } else {
                    listener.a(new IOException("http status " + response.code()));
                }
            }
        });
    }
}
