/*
 * One-key account switch screen. It supplies the switch text keys and action type to the base
 * fragment. An auth timeout, a failed one-key login or a tap on the other-way button opens the
 * phone switch page, which carries this page's arguments. Closing reports the CANCEL_SWITCH
 * message from LGAccountSwitchResult, and other finished results are reported as failures tagged
 * switch_account.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.login.LoginErrorCodes;
import com.ss.union.login.sdk.login.normal.impl.NormalSwitchFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;

/**
 * 一键切换账号页面：拿不到本机号码、一键登录失败或点击其他方式时，进入手机号切换页
 */
public class OneKeySwitchFragment extends OneKeyBaseFragment {

    public static Fragment newInstance() {
        return new OneKeySwitchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = "action_type_switch";
    }

    @Override
    protected String getOperatorTextKey() {
        return "lg_switch_onekey_title";
    }

    @Override
    protected String getOneKeyButtonTextKey() {
        return "lg_switch_onekey_btn";
    }

    @Override
    protected String getOtherWayTextKey() {
        return "lg_switch_otherway";
    }

    /**
     * The phone page gets this page's arguments too, such as key_from_visitor_limit.
     */
    private void showOtherWay() {
        Fragment fragment = NormalSwitchFragment.newInstance();
        // With no arguments nothing is copied. Otherwise this page's keys are merged into the new
        // fragment's own bundle, and Bundle.putAll overwrites any key both bundles share.
        if (getArguments() != null) {
            fragment.getArguments().putAll(getArguments());
        }
        pushFragment(fragment);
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
        onLoginFail(LoginErrorCodes.fromMessage(result), failedMsg, "switch_account");
    }

    @Override
    protected void onCloseClick() {
        // The CANCEL_SWITCH message (its code is -4101 in that enum) makes the caller see a switch
        // cancel, not a login cancel.
        finishWithSwitchCancel(LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
    }
}
