/*
 * Reuses the phone login screen to bind a guest account. The title is the bind-account text, the
 * guest entry does nothing, and an authorization code from LoginManager.authorize is bound to the
 * guest through loginPresenter.
 */
package com.ss.union.login.sdk.fragment;

import com.bytedance.applog.AppLog;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.sdk.login.LoginManager;

/**
 * 游客绑定手机号页面（action_type_bind）
 */
public class VisitorBindFragment extends NormalBaseFragment {

    @Override
    protected String getActionTitle() {
        return getStringRes("lg_login_bind_account");
    }

    /**
     * The user is a guest already, so the guest entry does nothing here.
     */
    @Override
    protected void onGuestLoginClick() {
    }

    @Override
    protected void onDouyinLoginClick() {
        LoginManager.getInstance().authorize(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                // The device id from AppLog and the authorization code go to bindAccount as
                // LOGIN_TYPE_DY; the outcome arrives through messageHandler.
                loginPresenter.bindAccount(messageHandler, LoginConfig.LoginType.LOGIN_TYPE_DY, AppLog.getDid(), code);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                showLoginError(errorCode, errMsg);
            }
        });
    }

    @Override
    protected void onCloseClick() {
        // Closing ends the screen with -1004 and result kind "visitor_bind", so the cancel is
        // reported as a bind failure rather than a login failure.
        onLoginFail(-1004, "用户取消绑定", "visitor_bind");
    }
}
