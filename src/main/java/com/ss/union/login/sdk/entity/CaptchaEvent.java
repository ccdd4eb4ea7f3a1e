package com.ss.union.login.sdk.entity;

import com.ss.union.login.sdk.data.LoginConfig;

/**
 * Result of a captcha request: the captcha image comes back in captchaUrl.
 */
public class CaptchaEvent extends LoginConfig {
    public int captchaType;

    /**
     * Other fields, such as captchaUrl, come from LoginConfig.
     */
    public CaptchaEvent(int captchaType) {
        this.captchaType = captchaType;
    }
}
