/*
 * Builds form posts for the anti-addiction status, the device real-name check and real-name
 * submissions, and runs each as a RequestTask that posts, parses the reply JSON and writes the
 * outcome into the caller's own object before messaging the handler. Every request starts from
 * buildParams, so app_id and bd_did are always sent; each public method then appends its own
 * fields and picks the path. The caller's object is both input and output: the anonymous onSuccess
 * and onError overrides fill its fields inside run, and the handler receives that same object, so
 * results should be read only once the message arrives.
 */
package com.ss.union.sdk.realname.request;

import android.content.Context;
import android.os.Handler;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.BaseTask;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.sdk.realname.bean.RealNameCheckResult;
import com.ss.union.sdk.realname.entity.AntiAddiInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends the real-name and anti-addiction requests to the SDK's server on the ApiQueue and answers
 * on the given handler: what 10 on success, 11 on failure, with the filled-in object as obj.
 */
public class AntiAddictionRequester {
    /**
     * Each path is appended to HttpClient.baseUrl in RequestTask.run.
     */
    private static final String ANTI_ADDICTION_INFO_PATH = "/gsdk/anti_addiction/info";
    /**
     * Used by checkRealName, which sends only the common app_id and bd_did.
     */
    private static final String DEVICE_CHECK_PATH = "/gsdk/real_name/device_check";
    /**
     * send(BaseAuthRequest) starts from the device path and switches to this one only for an
     * AccountAuthRequest.
     */
    private static final String ACCOUNT_AUTH_PATH = "/gsdk/real_name/account_auth";
    private static final String DEVICE_AUTH_PATH = "/gsdk/real_name/device_auth";

    /**
     * Kept for DeviceUtils.getErrorCode, which turns an exception caught in run into the code
     * passed to onError.
     */
    private final Context context;

    public AntiAddictionRequester(Context context) {
        this.context = context;
    }

    /**
     * The answer's data holds anti_enable, remaining_time (minutes) and range_anti_addiction; the
     * device clock stands in for a missing server_timestamp.
     */
    public void send(Handler handler, final AntiAddiInfoResponse response) {
        List<FormParam> params = buildParams();
        // Any source type other than ACCOUNT is sent as device.
        params.add(new FormParam("source_type", response.sourceType == AntiAddiInfoResponse.SourceType.ACCOUNT ? "account" : "device"));
        params.add(new FormParam("open_id", response.openId));
        params.add(new FormParam("token", response.token));
        params.add(new FormParam("heart_beat", String.valueOf(response.heartBeatRequest)));
        // Kept in seconds to match server_timestamp; because onError below does nothing, a failed
        // request leaves this device value in place.
        response.timestamp = System.currentTimeMillis() / 1000;
        new RequestTask(handler, ANTI_ADDICTION_INFO_PATH, params, response) {
            @Override
            void onSuccess(JSONObject json, JSONObject data) {
                response.timestamp = json.optLong("server_timestamp", response.timestamp);
                // A missing anti_enable counts as enabled and a missing remaining_time as -1,
                // while range_anti_addiction defaults to false.
                response.antiEnable = data.optBoolean("anti_enable", true);
                response.remainingTime = data.optInt("remaining_time", -1);
                response.rangeAntiAddiction = data.optBoolean("range_anti_addiction");
            }

            // On failure no response field changes apart from the timestamp set before the
            // request, and the handler is still messaged.
            @Override
            void onError(int code, String message) {
            }
        }.execute();
    }

    /**
     * Account requests go with the user's open_id and token, device requests with the did.
     */
    public void send(Handler handler, final BaseAuthRequest request) {
        List<FormParam> params = buildParams();
        params.add(new FormParam("id_number", request.idNumber));
        params.add(new FormParam("real_name", request.realName));
        // Any BaseAuthRequest that is not an AccountAuthRequest, such as a DeviceAuthRequest, goes
        // to the device path with only id_number, real_name and the common params.
        String path = DEVICE_AUTH_PATH;
        if (request instanceof AccountAuthRequest) {
            params.add(new FormParam("open_id", ((AccountAuthRequest) request).openId));
            params.add(new FormParam("token", ((AccountAuthRequest) request).token));
            path = ACCOUNT_AUTH_PATH;
        }
        new RequestTask(handler, path, params, request) {
            @Override
            void onSuccess(JSONObject json, JSONObject data) {
                // On success errorCode and errorMsg keep whatever values the object already held;
                // only onError sets them.
                request.identifyValidated = data.optBoolean("is_identify_validated");
                request.adult = data.optBoolean("is_adult");
            }

            @Override
            void onError(int code, String message) {
                request.errorCode = code;
                request.errorMsg = message;
            }
        }.execute();
    }

    /**
     * Asks whether this device, identified by bd_did, is already verified; the answer is written
     * into result, not returned.
     */
    public void checkRealName(Handler handler, final RealNameCheckResult result) {
        new RequestTask(handler, DEVICE_CHECK_PATH, buildParams(), result) {
            @Override
            void onSuccess(JSONObject json, JSONObject data) {
                result.isRealName = data.optBoolean("is_identify_validated");
                result.isAdult = data.optBoolean("is_adult");
            }

            @Override
            void onError(int code, String message) {
                result.errorCode = code;
                result.errorMsg = message;
            }
        }.execute();
    }

    /**
     * A new list on every call, so each method can append its own fields without affecting other
     * requests.
     */
    private List<FormParam> buildParams() {
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("app_id", SdkManager.getInstance().getAppId()));
        params.add(new FormParam("bd_did", AppLog.getDid()));
        return params;
    }

    /**
     * Posts the form to HttpClient.baseUrl + path. Empty values are left out of the form.
     */
    private abstract class RequestTask extends BaseTask {
        private final Handler handler;
        private final String path;
        private final List<FormParam> params;
        /**
         * Passed unchanged as the message obj, so the handler gets the same instance that
         * onSuccess or onError filled in.
         */
        private final Object result;

        RequestTask(Handler handler, String path, List<FormParam> params, Object result) {
            this.handler = handler;
            this.path = path;
            this.params = params;
            this.result = result;
        }

        @Override
        public void run() {
            // Stays false unless onSuccess returns normally; an exception thrown inside onSuccess
            // lands in the catch and calls onError as well.
            boolean success = false;
            try {
                JSONObject json = new JSONObject(HttpClient.getInstance().post(HttpClient.baseUrl + path, params));
                // A missing or non-object data becomes an empty object, so neither onSuccess nor
                // the error lookup sees null; a reply of just message success gives every field
                // its default.
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                // Only the exact message success counts; any other message, or none, goes to
                // onError with data's error_code (default -1) and error_msg (default empty).
                if ("success".equals(json.optString("message"))) {
                    onSuccess(json, data);
                    success = true;
                } else {
                    onError(data.optInt("error_code", -1), data.optString("error_msg"));
                }
            } catch (Exception e) {
                // Network, JSON parsing and any other exception end here, and the message below is
                // still sent.
                onError(DeviceUtils.getErrorCode(context, e), e.getMessage());
            }
            // Reached after the success branch, the error branch and the catch alike, so the
            // handler is messaged once per run.
            handler.sendMessage(handler.obtainMessage(success ? 10 : 11, result));
        }

        abstract void onSuccess(JSONObject json, JSONObject data);

        abstract void onError(int code, String message);
    }
}
