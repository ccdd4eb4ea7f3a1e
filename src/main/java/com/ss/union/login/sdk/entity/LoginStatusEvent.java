package com.ss.union.login.sdk.entity;

import android.text.TextUtils;

import com.ss.union.login.sdk.data.LoginConfig;

/**
 * Status of a login step: whether it went through and whether a captcha or a verification is
 * still required.
 */
public class LoginStatusEvent extends LoginConfig {

    /**
     * Only errorCode 0 counts as success.
     */
    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean needCaptcha() {
        // A null or empty captchaUrl means no captcha is needed, and a null or empty alertText
        // means no verification is needed.
        return !TextUtils.isEmpty(captchaUrl);
    }

    public boolean needVerify() {
        return !TextUtils.isEmpty(alertText);
    }
}
