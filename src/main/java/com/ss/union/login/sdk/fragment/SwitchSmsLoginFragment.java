/*
 * Sends the SMS code to phoneNumber as soon as the screen is first created.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;

/**
 * 切换账号时，对记住的手机号直接发送验证码并输入验证码登录
 */
public class SwitchSmsLoginFragment extends LGSmsCodeFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped when the screen is recreated from saved state, so a rotation sends no second
        // code.
        if (savedInstanceState == null) {
            sendSmsCode(phoneNumber);
        }
    }
}
