/*
 * Every message passes through isEnabled, which reads DebugConfig.isDebug live on each call
 * together with the loggable flag that initDebug caches. Plain messages go to Log.d and errors to
 * Log.e. The module overloads prefix "[module] " to the text, and the many trace and log helpers
 * are fixed messages for the account flow, each sent through the module overload with the default
 * tag and the account module name.
 */
package com.ss.union.sdk.debug;

import android.util.Log;

/**
 * The SDK's debug log: written only while DebugConfig.isDebug is set, or when the tag
 * "LightGameLog" is made loggable on the device (adb shell setprop log.tag.LightGameLog DEBUG).
 */
public class DebugLog {
    private static final String TAG = "LightGameLog";
    private static final String ACCOUNT = "fun_account 帐号";
    /**
     * loggable stays false until initDebug runs, and a property set after that call is not seen
     * until initDebug runs again.
     */
    private static boolean loggable = false;

    /**
     * Log.isLoggable reads the per-tag system property at the moment it is called, so its result
     * is kept here.
     */
    public static void initDebug() {
        loggable = Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * isDebug is read on every call, so a change made through DebugSwitch takes effect at once.
     */
    private static boolean isEnabled() {
        return DebugConfig.isDebug || loggable;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (isEnabled()) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String module, String msg) {
        // For example, module "pay" with message "ok" is logged as "[pay] ok".
        log(tag, "[" + module + "] " + msg);
    }

    public static void logError(String tag, String msg) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logError(String tag, String module, String msg) {
        logError(tag, "[" + module + "] " + msg);
    }

    public static void logLoginFailure(int code, String msg) {
        // For example, code 1001 with message "timeout" is logged at error level as "[fun_account
        // 帐号] login fail, code:1001,msg:timeout".
        logError(TAG, ACCOUNT, "login fail, code:" + code + ",msg:" + msg);
    }

    public static void traceLogin() {
        log(TAG, ACCOUNT, "login(): 登录");
    }

    public static void traceLoginPopup() {
        log(TAG, ACCOUNT, "login(): 弹出登录页");
    }

    public static void traceAutoLogin() {
        log(TAG, ACCOUNT, "autoLogin(): 自动登录");
    }

    public static void traceLocalUserMissing() {
        log(TAG, ACCOUNT, "autoLogin(): 本地无用户");
    }

    public static void traceLocalUserFound() {
        log(TAG, ACCOUNT, "autoLogin(): 本地有用户");
    }

    public static void traceInitWait() {
        log(TAG, ACCOUNT, "login(): 等待初始化");
    }

    public static void traceHandleInit() {
        log(TAG, ACCOUNT, "login(): 初始化完成");
    }

    public static void traceSmsPageCreate() {
        log(TAG, ACCOUNT, "短信验证码页创建");
    }

    public static void traceLoginRequest() {
        log(TAG, ACCOUNT, "短信验证码登录请求");
    }

    public static void traceResend() {
        log(TAG, ACCOUNT, "短信验证码页重新发送");
    }

    public static void traceResendAfterVerify() {
        log(TAG, ACCOUNT, "图形验证后重新发送");
    }

    public static void logPhoneSubmit() {
        log(TAG, ACCOUNT, "提交手机号");
    }

    public static void logSendCodeSuccess() {
        log(TAG, ACCOUNT, "验证码发送成功");
    }

    public static void logResendCode() {
        log(TAG, ACCOUNT, "重新发送验证码");
    }

    public static void logAutoLoginStart() {
        log(TAG, ACCOUNT, "登录选择页自动登录");
    }

    public static void logLoginStart() {
        log(TAG, ACCOUNT, "登录选择页登录");
    }

    public static void logPrompt() {
        log(TAG, ACCOUNT, "登录提示");
    }

    public static void logCaptchaShown() {
        log(TAG, ACCOUNT, "展示图形验证码");
    }

    public static void onAutoLogin() {
        log(TAG, ACCOUNT, "游客自动登录");
    }

    public static void onGuestLogin() {
        log(TAG, ACCOUNT, "游客登录");
    }

    public static void onResend() {
        log(TAG, ACCOUNT, "手机号页重新发送验证码");
    }

    public static void onSendCodeSuccess() {
        log(TAG, ACCOUNT, "手机号页验证码发送成功");
    }
}
