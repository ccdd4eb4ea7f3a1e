/*
 * Runs SDK HTTP calls as layered abstract tasks and reports a filled ApiResult to a
 * MessageHandler. AbsHttpApiTask checks the context and network, calls the subclass's request with
 * buildParams output, and reads the JSON envelope's "message" field. On "success" it hands the
 * envelope to onResponse, which the data layer narrows to a "data" array or object hook.
 * FormApiTask sends parameters as a GET query and expects an array; ParamsApiTask posts them as a
 * form and expects an object. One result object is passed through every step and written to on
 * each path, then sent as msg.obj.
 */
package com.ss.union.sdk.common.http;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.ss.union.gamecommon.BaseTask;
import com.ss.union.gamecommon.api.model.ApiResult;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP API 调用类
 *
 */
public class HttpApi {

    /**
     * Concrete GET tasks extend this and supply buildParams and onDataArray; request is final, so
     * the transport is fixed.
     */
    public static abstract class FormApiTask<T extends ApiResult> extends DataArrayTask<T> {


        protected FormApiTask(Context context, MessageHandler handler, String url, T result) {
            super(context, handler, url, result);
        }

        @Override
        protected final String request(String url, Map<String, String> params) throws Exception {
            UrlBuilder builder = new UrlBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with an empty key or value are dropped, so {"a":"1","b":""} adds
                    // only a to the URL.
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        builder.addParam(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The 204800 passed here is the first argument of requestGet.
            return DeviceUtils.requestGet(204800, builder.toString());
        }
    }

    /**
     * Concrete POST tasks extend this and supply buildParams and onDataObject.
     */
    public static abstract class ParamsApiTask<T extends ApiResult> extends DataObjectTask<T> {
        protected ParamsApiTask(Context context, MessageHandler handler, String url, T result) {
            super(context, handler, url, result);
        }

        @Override
        protected final String request(String url, Map<String, String> params) throws Exception {
            List<FormParam> paramList = new ArrayList<>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // The same filter as the GET path: blank keys or values never reach the form
                    // body.
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        paramList.add(new FormParam(entry.getKey(), entry.getValue()));
                    }
                }
            }
            return DeviceUtils.requestPost(url, paramList);
        }
    }

    /**
     * 返回 data 数组的 API 调用任务类
     * <p>
     * 服务器返回数据：
     * <pre>
     * {
     *     message: success,
     *     data: []
     * }
     * </pre>
     */
    private static abstract class DataArrayTask<T extends ApiResult> extends AbsHttpApiTask<T> {

        protected DataArrayTask(Context context, MessageHandler handler, String url, T result) {
            super(context, handler, url, result);
        }

        /**
         * Called only after "message" equals "success". A missing or non-array "data" skips the
         * hook, yet the task still reports success with the result as it was.
         */
        @Override
        protected void onResponse(JSONObject json, ApiResult result) throws Exception {
            JSONArray array = json.optJSONArray("data");
            if (array != null) {
                onDataArray(array, this.result);
            }
        }

        protected abstract void onDataArray(JSONArray data, T result) throws Exception;
    }

    /**
     * 返回 data 对象的 API 调用任务类
     * <p>
     * 服务器返回数据：
     * <pre>
     * {
     *     message: success,
     *     data: {}
     * }
     * </pre>
     */
    private static abstract class DataObjectTask<T extends ApiResult> extends AbsHttpApiTask<T> {
        DataObjectTask(Context context, MessageHandler handler, String url, T result) {
            super(context, handler, url, result);
        }

        @Override
        protected void onResponse(JSONObject json, ApiResult result) throws Exception {
            // optJSONObject returns null both when "data" is absent and when it is not an object,
            // so an array here is silently ignored.
            JSONObject dataJson = json.optJSONObject("data");

            if (dataJson != null) {
                onDataObject(dataJson, this.result);
            }
        }

        protected abstract void onDataObject(JSONObject data, T result) throws Exception;
    }


    /**
     * Base of the chain: owns the run, error-code and message-dispatch logic that both data shapes
     * share.
     */
    private static abstract class AbsHttpApiTask<T extends ApiResult> extends BaseTask {

        /**
         * Held weakly so a queued task does not keep the Context alive; once it is collected,
         * perform fails with code -18.
         */
        protected WeakReference<Context> contextRef;
        protected MessageHandler handler;
        protected T result;
        protected String url;

        AbsHttpApiTask(Context context, MessageHandler handler, String url, T result) {
            this.contextRef = new WeakReference<>(context);
            this.handler = handler;
            this.result = result;
            this.url = url;
        }

        /**
         * Final so subclasses cannot bypass the error mapping and the 10/11 dispatch.
         */
        @Override
        public final void run() {
            boolean success;
            try {
                success = perform();
            } catch (Throwable e) {
                // Any throwable, including a JSON parse failure or a missing "message", becomes a
                // failure with an error code from DeviceUtils.
                result.code = DeviceUtils.getErrorCode(contextRef.get(), e);
                success = false;
            }

            // Without a handler the task only writes to result, which the caller must read itself.
            if (handler != null) {
                // 10: 成功, 11: 失败
                Message msg = handler.obtainMessage(success ? 10 : 11);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }

        /**
         * Returns true only for a "success" envelope. Codes set here are -18 (no context, failed
         * request or empty body), -12 (no network) and -24 (session expired); any other failure
         * keeps or takes the server's error_code.
         */
        private boolean perform() throws Exception {
            if (contextRef.get() == null) {
                result.code = -18;
                return false;
            }
            DeviceUtils.NetworkState networkState = DeviceUtils.getNetworkState(contextRef.get());
            // The tip string is looked up before the network check because the no-network case and
            // a socket timeout both show it.
            final String httpErrorTips = contextRef.get().getString(ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips"));
            if (networkState == DeviceUtils.NetworkState.NONE) {
                result.code = -12;
                result.message = httpErrorTips;
                return false;
            }
            String response = null;
            // A failed request is not rethrown; response stays null and the empty check below
            // returns false, keeping the exception's message set here.
            try {
                response = request(url, buildParams(result));
            } catch (Exception e) {
                result.code = -18;
                result.message = e.getMessage();
                if (e instanceof SocketTimeoutException) {
                    result.message = httpErrorTips;
                }
            }
            if (StringUtils.isEmpty(response)) {
                result.code = -18;
                return false;
            }

            JSONObject json = new JSONObject(response);
            // getString throws when "message" is missing, and run's catch then replaces the code.
            String message = json.getString("message");
            // When the server sends no timestamp, local time in seconds is used: 12345678 ms gives
            // 12345.
            result.serverTimestamp = json.optLong("server_timestamp", System.currentTimeMillis() / 1000);
            if ("success".equals(message)) {
                onResponse(json, result);
                return true;
            } else if ("error".equals(message)) {
                result.logId = json.optString("logid");
                // getJSONObject throws if an error envelope has no "data" object, so run's catch
                // sets the code instead.
                json = json.getJSONObject("data");

                String errorName = json.optString("name");
                if ("session_expired".equals(errorName)) {
                    result.code = -24;
                    return false;
                } else {
                    // If error_code is absent the code already in result is kept.
                    result.code = json.optInt("error_code", result.code);
                    result.message = json.optString("error_msg");
                }
            }
            // Reached for an "error" envelope other than session_expired, and for any other
            // "message" value, where code and message are left as they were.
            Logger.debug("AbsHttpApiThread", "request failed: " + url + " ->\n" + response);
            return false;
        }

        /**
         * Called once per run, after the context and network checks, to build the query or form
         * fields.
         */
        protected abstract Map<String, String> buildParams(T result);

        protected abstract void onResponse(JSONObject json, T result) throws Exception;

        /**
         * Implemented by FormApiTask and ParamsApiTask; it returns the raw body, and a null or
         * empty body counts as failure.
         */
        protected abstract String request(String url, Map<String, String> params) throws Exception;
    }
}
