/*
 * One-key login screen. It fills the base fragment's text keys and action type for a login. When
 * the carrier auth times out, the one-key login fails or the user picks another way, it falls back
 * to the plain phone login page. Unlike the bind and switch screens, it passes none of its own
 * arguments to that page. Closing reports a login cancel.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.login.LoginErrorCodes;
import com.ss.union.login.sdk.login.normal.impl.NormalLoginFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;

/**
 * 一键登录页面：拿不到本机号码、一键登录失败或点击其他方式时，进入手机号登录页
 */
public class OneKeyLoginFragment extends OneKeyBaseFragment {

    public static Fragment newInstance() {
        return new OneKeyLoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = "action_type_login";
    }

    @Override
    protected String getOperatorTextKey() {
        return "lg_login_onekey_title";
    }

    @Override
    protected String getOneKeyButtonTextKey() {
        return "lg_login_onekey_btn";
    }

    @Override
    protected String getOtherWayTextKey() {
        return "lg_login_otherway";
    }

    @Override
    protected void onAuthTimeout() {
        pushFragment(NormalLoginFragment.newInstance());
    }

    @Override
    protected void onOtherWayClick() {
        super.onOtherWayClick();
        pushFragment(NormalLoginFragment.newInstance());
    }

    @Override
    protected void onOneKeyLoginFail(String errorCode, String msg) {
        pushFragment(NormalLoginFragment.newInstance());
    }

    @Override
    protected void finishWithResult(String result, String failedMsg) {
        // Failures that the base flow finishes with are tagged "login", with the code that
        // LoginErrorCodes derives from the result message.
        onLoginFail(LoginErrorCodes.fromMessage(result), failedMsg, "login");
    }

    @Override
    protected void onCloseClick() {
        finishWithLoginCancel("用户取消登录");
    }
}
