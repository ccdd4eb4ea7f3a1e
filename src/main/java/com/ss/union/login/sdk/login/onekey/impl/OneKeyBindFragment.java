/*
 * One-key screen that binds a visitor account to a phone number. It gives the base fragment the
 * bind text keys and marks its actions as a bind. An auth timeout, a failed one-key login or a tap
 * on the other-way button opens the phone bind page. A close tap, or a result the base flow
 * finishes with, is reported as a failure tagged visitor_bind.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.fragment.VisitorBindFragment;
import com.ss.union.login.sdk.login.LoginErrorCodes;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;

/**
 * 游客一键绑定页面：拿不到本机号码、一键登录失败或点击其他方式时，进入手机号绑定页
 */
public class OneKeyBindFragment extends OneKeyBaseFragment {

    public static Fragment newInstance() {
        return new OneKeyBindFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = "action_type_bind";
    }

    @Override
    protected String getOperatorTextKey() {
        return "lg_bind_onekey_title";
    }

    @Override
    protected String getOneKeyButtonTextKey() {
        return "lg_bind_onekey_btn";
    }

    @Override
    protected String getOtherWayTextKey() {
        return "lg_bind_otherway";
    }

    private void showOtherWay() {
        // The phone bind page gets every argument of this page plus the bind action type, so it
        // continues the same bind flow.
        pushFragment(FragmentArgsBuilder.of(VisitorBindFragment.class)
                .putAll(getArguments())
                .put("action_type", "action_type_bind")
                .build());
    }

    @Override
    protected void onAuthTimeout() {
        showOtherWay();
    }

    @Override
    protected void onOtherWayClick() {
        super.onOtherWayClick();
        showOtherWay();
    }

    @Override
    protected void onOneKeyLoginFail(String errorCode, String msg) {
        showOtherWay();
    }

    @Override
    protected void finishWithResult(String result, String failedMsg) {
        // LoginErrorCodes turns the result message into the numeric code that is reported with the
        // failure message.
        onLoginFail(LoginErrorCodes.fromMessage(result), failedMsg, "visitor_bind");
    }

    @Override
    protected void onCloseClick() {
        // Closing is reported as a failure with code -1004. The login and switch screens instead
        // report closing through their cancel finishers.
        onLoginFail(-1004, "用户取消绑定", "visitor_bind");
    }
}
