/*
 * Switch-account variant of the normal login page. It changes the title, the close action and the
 * show event, disables guest login, and on the new version hides the third-party login section.
 * Douyin authorization creates a LoginPresenter when none exists and then logs in through it,
 * using messageHandler as in the login page.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.api.LoginPresenter;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.module.user.report.UserActionReporter;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.sdk.base.config.VersionConfig;
import com.ss.union.sdk.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 切换账号页面，标题与关闭行为和登录页不同
 */
public class NormalSwitchFragment extends NormalBaseFragment {

    /**
     * Tags the fragment with "action_type_switch", the string getVerificationScene maps to scene
     * 2.
     */
    public static Fragment newInstance() {
        return FragmentArgsBuilder.of(NormalSwitchFragment.class)
                .put("action_type", "action_type_switch")
                .build();
    }

    @Override
    protected String getActionTitle() {
        // Uses the visitor-limit title only when that argument flag is set.
        return getStringRes(isFromVisitorLimit() ? "lg_login_switch_account_from_visitor_limit" : "lg_login_switch_account");
    }

    private boolean isFromVisitorLimit() {
        // Missing arguments or a missing key both yield false, so the plain switch title is shown.
        return getArguments() != null
                && getArguments().getBoolean("key_from_visitor_limit", false);
    }

    /**
     * Guest login is a no-op on this page; the button does nothing.
     */
    @Override
    protected void onGuestLoginClick() {

    }

    @Override
    protected void initViews() {
        super.initViews();
        // 新版本切换账号页面不展示 抖音 账号登录
        if (VersionConfig.isNewVersion()) {
            // Both containers are null-checked on their own, so a layout missing either one still
            // hides the other.
            if (this.thirdTitleContainer != null) {
                this.thirdTitleContainer.setVisibility(View.GONE);
            }
            if (this.thirdLoginContainer != null) {
                this.thirdLoginContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The switch show event is reported only while hasShown() is false.
        if (!hasShown()) {
            Map<String, String> properties = new HashMap<>();
            properties.put("launch_show", "window_show_switch");
            UserActionReporter.reportShow(properties);
        }
    }

    @Override
    protected void onCloseClick() {
        EventLogger.logEvent("Light_GAME", "click_button", "close_switch_account_window");
        // Closing finishes as a cancelled switch with the CANCEL_SWITCH message, not as a
        // cancelled login.
        finishWithSwitchCancel(LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
    }

    @Override
    protected void onDouyinLoginClick() {
        EventLogger.logEvent("Light_GAME", "switch_account", "DOUYIN_AUTH");
        LoginManager.getInstance().authorize(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                // The presenter is created on first use, so the Douyin login still proceeds when
                // the base class has not set one.
                if (loginPresenter == null) {
                    loginPresenter = new LoginPresenter(getActivity());
                }
                loginPresenter.login(
                        messageHandler, code, LoginConfig.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                // An authorization failure is shown and reported as a client failure with status
                // "douyin", the same as on the login page.
                NormalSwitchFragment.this.showLoginError(errorCode, errMsg);
                Map<String, String> tracker = new HashMap<>();
                tracker.put("launch_result", "client_fail");
                tracker.put("launch_status", "douyin");
                tracker.put("launch_error", "" + errorCode);
                UserActionReporter.reportResult(tracker);
            }
        });
    }
}
