/*
 * Sends the signed-in user's feedback requests and turns each reply into a typed result. Every
 * request body starts with the three user fields from userParams, then any caller fields. post and
 * uploadImages give HttpClient a ResultCallback built by deliver, which parses the JSON body with
 * the request's Parser and posts either the result or an error code to the caller's callback on
 * the main looper. Any parse failure is reported as error -2001, and a post that fails to start as
 * -1.
 */
package com.ss.union.sdk.feedback.request.api;

import android.os.Handler;
import android.os.Looper;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.network.ApiException;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.feedback.bean.FeedbackImage;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback requests of the signed-in user: the unread state and the picture upload. Every request
 * carries app_id, open_id and login_token; the reply reaches the callback on the main thread.
 */
public class FeedbackApi {

    public void getFeedbackStatus(LGSimpleHttpRequestCallback<LGFeedbackStatus> callback) {
        post("/feedback/status", null, new Parser<LGFeedbackStatus>() {
            @Override
            public LGFeedbackStatus parse(JSONObject reply) {
                // optJSONObject gives null when data is missing or not an object, so a missing
                // data field does not become error -2001 here.
                return LGFeedbackStatus.parse(reply.optJSONObject("data"));
            }
        }, callback);
    }

    public void uploadImages(File[] files, LGSimpleHttpRequestCallback<List<FeedbackImage>> callback) {
        HttpClient.getInstance().uploadFiles(HttpClient.baseUrl + "/feedback/upload_images", userParams(null), "images", files,
                deliver(new Parser<List<FeedbackImage>>() {
                    @Override
                    public List<FeedbackImage> parse(JSONObject reply) throws JSONException {
                        // getJSONArray throws when data is missing or not an array, which deliver
                        // reports as -2001; an empty array gives an empty list, otherwise one
                        // FeedbackImage per element in server order.
                        JSONArray data = reply.getJSONArray("data");
                        List<FeedbackImage> images = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            FeedbackImage image = new FeedbackImage();
                            image.parseJson(data.optJSONObject(i));
                            images.add(image);
                        }
                        return images;
                    }
                }, callback));
    }

    /**
     * Reads the result out of a successful reply ({"message": "success", "data": ...}).
     */
    public interface Parser<T> {
        T parse(JSONObject reply) throws JSONException;
    }

    /**
     * Posts the user's params plus the given ones to HttpClient.baseUrl + path.
     */
    public static <T> void post(String path, Map<String, String> params, Parser<T> parser, LGSimpleHttpRequestCallback<T> callback) {
        // The callback is built first, so a failure to start the request goes through the same
        // main-thread delivery as a network error.
        ResultCallback resultCallback = deliver(parser, callback);
        try {
            HttpClient.getInstance().postAsync(HttpClient.baseUrl + path, userParams(params), resultCallback);
        } catch (Exception e) {
            resultCallback.onError(new ApiException(-1, e.getMessage()));
        }
    }

    private static List<FormParam> userParams(Map<String, String> params) {
        // The three user fields always come first and caller fields follow, so a caller key such
        // as app_id is sent a second time rather than replacing the first; a null map sends only
        // the three.
        List<FormParam> list = new ArrayList<>();
        list.add(new FormParam("app_id", SdkManager.getInstance().getAppId()));
        list.add(new FormParam("open_id", AppData.getInstance().getOpenId()));
        list.add(new FormParam("login_token", AppData.getInstance().getToken()));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                list.add(new FormParam(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    private static <T> ResultCallback deliver(final Parser<T> parser, final LGSimpleHttpRequestCallback<T> callback) {
        // All callback calls are posted through this main-looper Handler, whatever thread
        // HttpClient calls back on.
        final Handler main = new Handler(Looper.getMainLooper());
        return new ResultCallback() {
            @Override
            public void onSuccess(String body) {
                final T result;
                try {
                    // Parsing runs on the thread that called onSuccess; only the delivery moves to
                    // the main thread. A body that is not a JSON object also lands in the catch.
                    result = parser.parse(new JSONObject(body));
                } catch (Exception e) {
                    // This calls the anonymous callback's own onError, so the caller gets code
                    // -2001 with the exception's message on the main thread; return keeps the
                    // success path from also running.
                    onError(new ApiException(-2001, e.getMessage()));
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onError(final ApiException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getErrorCode(), e.getErrorMessage());
                    }
                });
            }
        };
    }
}
