/*
 * Login page fragment that adds guest and Douyin login on top of NormalBaseFragment and turns
 * login result Messages into page actions. Both buttons start an asynchronous login. handleMsg
 * then treats what 10 carrying an AccountLoginResultData as success and finishes with the user,
 * and treats what 11 as failure. Guest login first tries the stored session's auto-login. On a few
 * auto-login error codes it clears that session's flag, saves it, and falls back to a fresh guest
 * login. autoLoginInfo is kept as a field so handleMsg can update the same session it read.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.data.AccountLoginResultData;
import com.ss.union.login.sdk.data.AutoLoginEvent;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.model.LoginSession;
import com.ss.union.login.sdk.api.LoginPresenter;
import com.ss.union.login.sdk.module.user.report.UserActionReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.config.VersionConfig;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.realname.RealNameManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 正常登录页面
 * <p>
 * 游客登录与抖音登录在此进行处理
 */
public class NormalLoginFragment extends NormalBaseFragment {
    /**
     * Session read from storage on the last guest click; null when nothing was stored. handleMsg
     * clears its autoLogin flag after a fallback-worthy auto-login failure.
     */
    private LoginSession autoLoginInfo;

    /**
     * Tags the fragment with "action_type_login", which getVerificationScene treats as the default
     * scene 1.
     */
    public static Fragment newInstance() {
        return FragmentArgsBuilder.of(NormalLoginFragment.class)
                .put("action_type", "action_type_login")
                .build();
    }

    @Override
    protected String getActionTitle() {
        return getStringRes("lg_login_area_login_game");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 登录页展示游客登录
        this.visitorLoginView.setVisibility(View.VISIBLE);
        // 新版本登录选择页不展示 抖音账号登录
        if (VersionConfig.isNewVersion()) {
            // Null-checked because the layout may not supply the Douyin view.
            if (this.dyLoginView != null) {
                this.dyLoginView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCloseClick() {
        // Closing the login page finishes with a fixed login-cancel message, unlike the switch
        // page's close.
        finishWithLoginCancel("\u7528\u6237\u53d6\u6d88\u767b\u5f55");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The show event is reported only while hasShown() is false, so a repeat of
        // onActivityCreated does not report it again.
        if (!hasShown()) {
            Map<String, String> properties = new HashMap<>();
            properties.put("launch_show", "window_show_normal");
            UserActionReporter.reportShow(properties);
        }
    }

    @Override
    protected void onDouyinLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        LoginManager.getInstance().authorize(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                // The authorization code is passed to the shared presenter as a Douyin login, with
                // messageHandler receiving the result.
                NormalLoginFragment.this.loginPresenter.login(
                        messageHandler, code, LoginConfig.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                // An authorization failure is shown and reported as a client failure with status
                // "douyin" and the raw error code.
                NormalLoginFragment.this.showLoginError(errorCode, errMsg);
                Map<String, String> tracker = new HashMap<>();
                tracker.put("launch_result", "client_fail");
                tracker.put("launch_status", "douyin");
                tracker.put("launch_error", "" + errorCode);
                UserActionReporter.reportResult(tracker);
            }
        });
    }

    @Override
    protected void onGuestLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "GUEST");
        // The loading state opened here is closed in handleMsg, on what 10 with a result object or
        // on any what 11.
        showLoading();
        autoLoginInfo = AppData.getInstance().readUserFromSd(getActivity());
        // Auto-login runs only when a session exists and its flag is still set; otherwise a new
        // guest login starts.
        if (autoLoginInfo != null && autoLoginInfo.autoLogin) {
            // 显示自动登录UI
            DebugLog.onAutoLogin();
            EventLogger.logEvent("Light_GAME", "new_auto_login", "GUEST");
            // Replays the stored token and login type together with the current device id.
            LoginPresenter.autoLogin(getActivity().getApplicationContext(), messageHandler,
                    autoLoginInfo.user.token, autoLoginInfo.user.login_type, AppLog.getDid());
        } else {
            DebugLog.onGuestLogin();
            LoginPresenter.guestLogin(getActivity().getApplicationContext(), messageHandler);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after detach are dropped, because every branch below needs the
        // Activity.
        if (getActivity() == null) {
            return;
        }

        switch (msg.what) {
            // Success: the user is finished and the launch result handled; other payloads go to
            // the base class.
            case 10:
                if (msg.obj instanceof AccountLoginResultData) {
                    hideLoading();
                    AccountLoginResultData resultData = (AccountLoginResultData) msg.obj;
                    EventLogger.logEventWithValue("Light_GAME", "login_success", "GUEST", "manual");
                    finishWithUser(resultData.user, "login");
                    super.handleLaunchResult(msg);
                } else {
                    super.handleMsg(msg);
                }
                break;
            case 11:
                hideLoading();
                // Guest login failures carry an AccountLoginResultData, and auto-login failures
                // carry an AutoLoginEvent.
                if (msg.obj instanceof AccountLoginResultData) {
                    super.handleLaunchResult(msg);
                    // 错误码为 10012 时重新进行游客登录
                    if (((AccountLoginResultData) msg.obj).errorCode == 10012) {
                        DebugLog.log("NormalLoginFragment \u6e38\u5ba2\u767b\u5f55 " + msg.obj);
                        // Returning here skips handleGuestLoginFail, so code 10012 logs no failure
                        // event and shows no error; handleLaunchResult has already run.
                        LoginPresenter.guestLogin(getActivity().getApplicationContext(), messageHandler);
                        return;
                    }
                    handleGuestLoginFail((AccountLoginResultData) msg.obj);
                } else if (msg.obj instanceof AutoLoginEvent) {
                    AutoLoginEvent autoLoginEvent = (AutoLoginEvent) msg.obj;
                    // Codes 10000, 10001, 10010 and 10012 fall back to guest login; any other code
                    // shows the error and keeps the stored flag.
                    if (autoLoginEvent.errorCode == 10000 || autoLoginEvent.errorCode == 10001
                            || autoLoginEvent.errorCode == 10010
                            || autoLoginEvent.errorCode == 10012) {
                        if (autoLoginInfo != null) {
                            // Saving the cleared flag makes the next guest click skip auto-login
                            // for this session.
                            autoLoginInfo.autoLogin = false;
                            AppData.getInstance().saveUserToSd(getActivity(), autoLoginInfo);
                        }
                        if(autoLoginEvent.errorCode == 10012) {
                            DebugLog.log("NormalLoginFragment \u81ea\u52a8\u767b\u5f55 " + autoLoginEvent.errorMessage);
                        }
                        LoginPresenter.guestLogin(getActivity().getApplicationContext(), messageHandler);
                    } else {
                        showLoginError(autoLoginEvent.errorCode, autoLoginEvent.errorMessage);
                    }
                    // Logged for every auto-login failure, whether it fell back or showed an
                    // error.
                    EventLogger.logEventWithLogId("Light_GAME", "login_fail", AbsMobileFragment.getEventLabel(autoLoginEvent.loginType), "manual",
                            autoLoginEvent.errorCode, 6L, autoLoginEvent.logId);
                    DebugLog.logLoginFailure(autoLoginEvent.errorCode, autoLoginEvent.errorMessage);
                } else {
                    super.handleMsg(msg);
                }
                break;
            // Any other what value is ignored here and not passed to the base class.
            default:
                break;
        }
    }


    private void handleGuestLoginFail(AccountLoginResultData loginResultData) {
        // Every guest failure that reaches here is logged first, with the log id, before the
        // branch on its code.
        int error_code = loginResultData.errorCode;
        EventLogger.logEventWithLogId("Light_GAME", "login_fail", "GUEST", "manual",
                error_code, 6L, loginResultData.logId);
        // Code 50000 ends the login as failed and then opens real-name authentication; every other
        // code just shows the error.
        if (error_code == 50000) {
            onLoginFail(error_code, loginResultData.errorMessage, "login");
            RealNameManager.getInstance().showRealNameAuth(getActivity());
        } else {
            showLoginError(loginResultData.errorCode, loginResultData.errorMessage);
        }
    }
}
