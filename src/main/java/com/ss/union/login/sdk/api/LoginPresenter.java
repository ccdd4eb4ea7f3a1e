/*
 * Runs the SDK's login-related server calls: guest login by device, token auto-login, captcha
 * fetch, account login and account binding. Each operation creates a task from a two-level
 * hierarchy. BaseApiTask checks the context and the network, asks the subclass for parameters, and
 * reads the JSON reply by its "message" field. It then fills a result model and sends that model
 * to the caller's MessageHandler as message 10 or 11. SignedApiTask supplies the transport,
 * posting only non-empty form fields. Login and binding first call an external account client and
 * start their task only from its callback.
 */
package com.ss.union.login.sdk.api;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.BaseTask;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.login.sdk.data.AccountLoginResultData;
import com.ss.union.login.sdk.data.AutoLoginEvent;
import com.ss.union.login.sdk.data.BindResult;
import com.ss.union.login.sdk.entity.CaptchaEvent;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.model.LoginFailEvent;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Instances hold only a weak reference to the application context; the static entry points pass
 * the caller's context straight to their tasks.
 */
public final class LoginPresenter {

    /**
     * May become null; a task built from a null context reports errorCode -18 in performRequest
     * instead of sending anything.
     */
    private WeakReference<Context> contextRef;

    public LoginPresenter(Context context) {
        // Storing the application context rather than the passed one keeps a short-lived caller
        // context out of this reference.
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * The CaptchaEvent reaches the handler with captchaUrl filled from the reply's "captcha" field
     * on success.
     */
    public void requestCaptcha(MessageHandler handler, int userCaptchaType) {
        new CaptchaTask(contextRef.get(), handler, userCaptchaType).execute();
    }

    public static void guestLogin(Context context, MessageHandler handler) {
        new DeviceLoginTask(context, handler).execute();
    }

    /**
     * The parameter order differs from TokenLoginTask's constructor (loginType, token, bdDid), so
     * keep the two in step when adding arguments.
     */
    public static void autoLogin(Context context, MessageHandler handler, String token, String loginType, String bdDid) {
        new TokenLoginTask(context, handler, loginType, token, bdDid).execute();
    }

    /**
     * Runs sendAccountRequest first; the login task starts only inside the callback, so any
     * failure path reports to the handler asynchronously.
     */
    public void login(final MessageHandler handler, String mobileNum, final LoginConfig.LoginType loginType) {
        sendAccountRequest(mobileNum, new com.bytedance.sdk.account.a.a.a_2<com.bytedance.sdk.account.a.a.e>() {
            @Override
            public void a(com.bytedance.sdk.account.a.a.e model) {
                // The event is created per callback and passed on as the task model, which is how
                // loginType reaches buildCommonParams.
                LoginFailEvent loginResult = new LoginFailEvent(loginType);
                if (model.a) {
                    new NormalLoginTask(contextRef.get(), handler, LoginAgreementUrls.THIRD_PARTY_LOGIN_URL, loginResult).execute();
                } else {
                    int code = model.c;
                    String message = model.d;

                    loginResult.errorCode = code;
                    loginResult.errorMessage = message;
                    // Uses the same message number 11 that BaseApiTask sends on failure, so the
                    // handler treats both failure paths alike.
                    Message msg = handler.obtainMessage(11);
                    msg.obj = loginResult;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public void bindAccount(final MessageHandler handler, final LoginConfig.LoginType loginType, String bdDid, String mobileNum) {
        sendAccountRequest(mobileNum, new com.bytedance.sdk.account.a.a.a_2<com.bytedance.sdk.account.a.a.e>() {
            @Override
            public void a(com.bytedance.sdk.account.a.a.e model) {
                // Same flow as login, but the result is reported as a BindResult.
                BindResult bindResult = new BindResult(loginType);
                if (model.a) {
                    new BindTask(contextRef.get(), handler, LoginAgreementUrls.THIRD_PARTY_LOGIN_URL, bindResult).execute();
                } else {
                    int code = model.c;
                    String message = model.d;

                    bindResult.errorCode = code;
                    bindResult.errorMessage = message;
                    Message msg = handler.obtainMessage(11);
                    msg.obj = bindResult;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Shared by login and bindAccount; it passes the platform app id, the fixed "aweme_v2", the
     * number, 0L and null, so changing any argument affects both flows.
     */
    private void sendAccountRequest(String mobileNum, com.bytedance.sdk.account.a.a.a_2<com.bytedance.sdk.account.a.a.e> responseHandler) {
        com.bytedance.sdk.account.d.d.d(contextRef.get()).a(SdkManager.getInstance().getPlatformAppId(), "aweme_v2", mobileNum, 0L, null, responseHandler);
    }

    /**
     * Sends app_id and bd_did to the device login URL and reads the user from the reply's data
     * object.
     */
    private static class DeviceLoginTask extends SignedApiTask<AccountLoginResultData> {

        DeviceLoginTask(Context context, MessageHandler handler) {
            super(context, handler, LoginAgreementUrls.DEVICE_LOGIN_URL, new AccountLoginResultData());
        }

        @Override
        protected Map<String, String> buildParams(AccountLoginResultData model) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", SdkManager.getInstance().getAppId());
            params.put("bd_did", AppLog.getDid());
            return params;
        }

        @Override
        protected void parseResponse(JSONObject data, AccountLoginResultData model) {
            try {
                // An exception here is caught, so performRequest still returns true and the
                // handler gets message 10 with errorCode set and user left unassigned.
                model.user = User.parseUser(data);
            } catch (Exception error) {
                model.errorCode = DeviceUtils.getErrorCode(contextRef.get(), error);
            }
        }
    }

    private static class TokenLoginTask extends SignedApiTask<AutoLoginEvent> {

        TokenLoginTask(Context context, MessageHandler handler, String loginType, String token, String bdDid) {
            super(context, handler, LoginAgreementUrls.TOKEN_LOGIN_URL, new AutoLoginEvent(loginType, token, bdDid));
        }

        @Override
        protected Map<String, String> buildParams(AutoLoginEvent model) {
            Map<String, String> params = new HashMap<>();
            // loginType is stored on the event but not sent. A null or empty token or bdDid is dropped
            // by SignedApiTask.
            params.put("login_token", model.loginToken);
            params.put("bd_did", model.bdDid);
            return params;
        }

        @Override
        protected void parseResponse(JSONObject data, AutoLoginEvent model) {
            try {
                model.user = User.parseUser(data);
            } catch (Exception error) {
                model.errorCode = DeviceUtils.getErrorCode(contextRef.get(), error);
            }
        }
    }

    /**
     * Shared by BindTask ("BIND") and NormalLoginTask ("NORMAL"). A null token or open_id is
     * stored as a null value, which SignedApiTask later drops.
     */
    public static Map<String, String> buildCommonParams(String loginType, LoginConfig.LoginType type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", loginType);
        params.put("login_type", type.getValue());

        params.put("app_id", SdkManager.getInstance().getAppId());
        params.put("device_id", AppLog.getDid());
        params.put("token", AppData.getInstance().getToken());
        params.put("open_id", AppData.getInstance().getOpenId());
        // The two config flags go out as the strings "true" or "false".
        params.put("need_ohayoo_logo", String.valueOf(SdkManager.getInstance().getConfig().isShowDefaultLogo()));
        params.put("need_ohayoo_nickname", String.valueOf(SdkManager.getInstance().getConfig().isRequestNickSystem()));
        return params;
    }

    /**
     * Unlike SignedApiTask.sendRequest, this keeps null and empty values, and the list order
     * follows HashMap iteration rather than insertion order.
     */
    public static List<FormParam> buildParamList(String loginType, LoginConfig.LoginType type) {
        List<FormParam> params = new ArrayList<>();
        Map<String, String> paramMap = buildCommonParams(loginType, type);
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            params.add(new FormParam(key, value));
        }
        return params;
    }

    /**
     * The captcha type is sent as its decimal string, e.g. 3 becomes "3"; optString leaves
     * captchaUrl as "" when the reply has no "captcha" key.
     */
    private static class CaptchaTask extends SignedApiTask<CaptchaEvent> {

        CaptchaTask(Context context, MessageHandler handler, int userCaptchaType) {
            super(context, handler, LoginAgreementUrls.CAPTCHA_URL, new CaptchaEvent(userCaptchaType));
        }

        @Override
        protected Map<String, String> buildParams(CaptchaEvent model) {
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(model.captchaType));
            return params;
        }

        @Override
        protected void parseResponse(JSONObject data, CaptchaEvent model) {
            model.captchaUrl = data.optString("captcha");
        }
    }

    /**
     * Posts the common parameters with type "BIND" and reads the bound user; parse errors become
     * errorCode just as in the login tasks.
     */
    private static class BindTask extends SignedApiTask<BindResult> {

        BindTask(Context context, MessageHandler handler, String url, BindResult model) {
            super(context, handler, url, model);
        }

        @Override
        protected Map<String, String> buildParams(BindResult model) {
            return buildCommonParams("BIND", model.loginType);
        }

        @Override
        protected void parseResponse(JSONObject data, BindResult model) {
            try {
                model.user = User.parseUser(data);
            } catch (Exception error) {
                model.errorCode = DeviceUtils.getErrorCode(contextRef.get(), error);
            }
        }
    }

    /**
     * The LoginFailEvent is the model for both outcomes; on success it carries the parsed user.
     */
    private static class NormalLoginTask extends SignedApiTask<LoginFailEvent> {

        NormalLoginTask(Context context, MessageHandler handler, String url, LoginFailEvent event) {
            super(context, handler, url, event);
        }

        @Override
        protected Map<String, String> buildParams(LoginFailEvent model) {
            return buildCommonParams("NORMAL", model.loginType);
        }

        @Override
        protected void parseResponse(JSONObject data, LoginFailEvent model) throws Exception {
            try {
                model.user = User.parseUser(data);
                // A video-app login keeps what the app granted (open_id, auto_login_token,
                // third_party_scope), which the video shares read.
                if (data.has("third_party_scope")) {
                    // The whole data object is written as a string under the key
                    // "third_party_scope", and only when that key is present in the reply.
                    SdkManager.getInstance().getPreferences().edit().putString("third_party_scope", data.toString()).apply();
                }
            } catch (Exception error) {
                model.errorCode = DeviceUtils.getErrorCode(contextRef.get(), error);
            }
        }
    }

    /**
     * Declared final so every subclass uses this transport. Entries with an empty or null key or
     * value are skipped; e.g. {"login_token": "", "bd_did": "x"} posts only bd_did.
     */
    private static abstract class SignedApiTask<T extends LoginConfig> extends BaseApiTask<T> {

        SignedApiTask(Context context, MessageHandler handler, String url, T model) {
            super(context, handler, url, model);
        }

        @Override
        protected final String sendRequest(String url, Map<String, String> params) throws Exception {
            List<FormParam> formParams = new ArrayList<>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        formParams.add(new FormParam(entry.getKey(), entry.getValue()));
                    }
                }
            }
            return DeviceUtils.requestPost(url, formParams);
        }
    }

    /**
     * The model is both the output of parsing and the message payload; run() mutates it and then
     * hands it to the handler.
     */
    private static abstract class BaseApiTask<T extends LoginConfig> extends BaseTask {

        /**
         * Package-private so the subclasses' parseResponse can use the context to turn exceptions
         * into error codes.
         */
        WeakReference<Context> contextRef;
        private MessageHandler handler;
        private T model;
        private String url;

        BaseApiTask(Context context, MessageHandler handler, String url, T model) {
            this.contextRef = new WeakReference<>(context);
            this.handler = handler;

            this.model = model;
            this.url = url;
        }

        @Override
        public final void run() {
            // Starts false so that any throw from performRequest is reported as message 11.
            boolean success = false;
            // Throwable is caught so the handler always gets a message. This includes
            // JSONExceptions from a missing "message" or "data" key; the code then comes from
            // DeviceUtils.getErrorCode.
            try {
                success = performRequest();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                model.errorCode = DeviceUtils.getErrorCode(contextRef.get(), throwable);
            }
            if (handler != null) {
                // message 10 reports success, 11 failure
                Message msg = handler.obtainMessage(success ? 10 : 11);
                msg.obj = model;
                handler.sendMessage(msg);
            }
        }

        /**
         * Error codes set here: -18 for a lost context or an empty or failed response, -12 for no
         * network, -24 for an expired session. It returns true only when "message" is "success".
         */
        private boolean performRequest() throws Exception {
            if (contextRef.get() == null) {
                model.errorCode = -18;
                return false;
            }

            DeviceUtils.NetworkState networkState = DeviceUtils.getNetworkState(contextRef.get());
            if (networkState == DeviceUtils.NetworkState.NONE) {
                model.errorCode = -12;
                model.errorMessage = contextRef.get().getString(ResourceHelper.getInstance()
                        .getIdentifier("string", "game_sdk_network_error_tips"));
                return false;
            }

            String jsonString = null;
            try {
                // Exceptions from buildParams or sendRequest are caught here; jsonString then
                // stays null, so the empty check below returns false with -18 while keeping the
                // errorMessage set in this block.
                jsonString = sendRequest(url, buildParams(model));
            } catch (Exception e) {
                e.printStackTrace();
                model.errorCode = -18;
                model.errorMessage = e.getMessage();
                if (e instanceof SocketTimeoutException) {
                    // A timeout replaces the raw exception text with the localized network tip
                    // shown for the no-network case.
                    model.errorMessage = contextRef.get().getString(ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips"));
                }
            }

            if (StringUtils.isEmpty(jsonString)) {
                model.errorCode = -18;
                return false;
            }
            // A reply that is not valid JSON, or that lacks "message", throws out to run(), which
            // sets errorCode from DeviceUtils.getErrorCode.
            JSONObject json = new JSONObject(jsonString);
            String message = json.getString("message");
            if ("success".equals(message)) {
                JSONObject data = json.getJSONObject("data");
                if (data != null) {
                    parseResponse(data, model);
                }

                return true;
            } else {
                // A message other than "success" or "error" skips this block and only logs, so the
                // model keeps whatever errorCode it already had.
                if ("error".equals(message)) {
                    //请求失败
                    model.logId = json.optString("logid");
                    JSONObject data = json.getJSONObject("data");
                    if ("session_expired".equals(data.optString("name"))) {
                        model.errorCode = -24;
                        return false;
                    } else {
                        // The fallback keeps the current errorCode when "error_code" is absent or
                        // not a number.
                        model.errorCode = data.optInt("error_code", model.errorCode);
                        model.errorMessage = data.optString("error_msg");
                        if (TextUtils.isEmpty(model.errorMessage)) {
                            // When "error_msg" is missing or empty, "description" is used; if both
                            // are absent, errorMessage ends up "".
                            model.errorMessage = data.optString("description");
                        }
                        // Both fields are copied on every server error and are "" when the reply
                        // lacks them, so callers can test them for emptiness.
                        model.captchaUrl = data.optString("captcha");
                        model.alertText = data.optString("alert_text");
                    }
                }
                Logger.debug("AbsHttpApiThread", "request failed: " + url + " ->\n" + jsonString);
                return false;
            }
        }

        /**
         * Called after buildParams; its returned string is parsed as the JSON envelope.
         */
        protected abstract String sendRequest(String url, Map<String, String> params) throws Exception;

        protected abstract Map<String, String> buildParams(T model);

        /**
         * Called only for a "success" reply, with the "data" object; an exception it throws
         * propagates to run().
         */
        protected abstract void parseResponse(JSONObject data, T model) throws Exception;
    }
}
