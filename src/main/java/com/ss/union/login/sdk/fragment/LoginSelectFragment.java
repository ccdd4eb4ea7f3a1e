/*
 * Shows the login choice screen and turns each tap into a third-party login, guest login, SMS page
 * or agreement page, but only once AppLog has a device id. Taps made before the id is ready are
 * stored in click_type and replayed through the -1000 and -1001 messages in handleMsg. There, a
 * 2-second delayed message and an AppData listener race to deliver -1001. Auth callbacks and
 * LoginPresenter are given messageHandler to report on. handleMsg finishes with the user on code
 * 10. On code 11 it shows errors, opens real-name auth, or retries guest login without auto-login.
 * Guest login reuses a saved session for auto-login when its flag is set.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.api.LoginPresenter;
import com.ss.union.login.sdk.data.AccountLoginResultData;
import com.ss.union.login.sdk.data.AutoLoginEvent;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.model.LoginSession;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.realname.RealNameManager;

public class LoginSelectFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {
    public static final String TAG = "LoginSelectFragment";
    private Activity activity;
    private TextView ttLoginButton;
    private TextView douyinLoginButton;
    private TextView visitorLoginButton;
    private TextView smsLoginButton;
    private TextView userAgreementButton;
    private TextView userServiceButton;
    /**
     * 设备 did 是否已就绪
     */
    private boolean didReady;
    /**
     * Last tap made before the did was ready. Each later tap overwrites it, and the -1001 message
     * replays it. It is cleared only when that wait fails.
     */
    private String click_type;
    /**
     * Session read from storage by guestAuth. It is kept so that a failed auto-login can turn its
     * autoLogin flag off and save it back.
     */
    private LoginSession loginInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, actionType keeps the value the base class gives it.
            actionType = args.getString("action_type", "action_type_login");
        }
        // The window_show event is logged here only when the did is already known. Otherwise it is
        // deferred to the -1001 handling.
        didReady = !StringUtils.isEmpty(AppLog.getDid());
        if (!didReady) {
            // The listener acts only on a non-empty did. It posts -1001 at once, and handling that
            // message removes any delayed -1001 still queued.
            AppData.getInstance().addListener(new AppData.AppDataListener() {
                @Override
                public void onChanged(String did) {
                    if (!StringUtils.isEmpty(did)) {
                        didReady = true;
                        messageHandler.sendEmptyMessage(-1001);
                    }
                }
            });
        } else {
            EventLogger.logEvent("Light_GAME", "window_show", "login");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_tt_ss_login_select_layout"), container, false);
        ttLoginButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "tt_login_btn"));
        douyinLoginButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "dy_login_btn"));
        visitorLoginButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "visitor_login_btn"));
        smsLoginButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "sms_login_btn"));
        userAgreementButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_user_agreement"));
        userServiceButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_user_service"));
        underlineText(userAgreementButton);
        underlineText(userServiceButton);
        // Listeners are bound as soon as the views exist, but the login actions use the activity
        // field that is set later in onActivityCreated.
        bindClickListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for the auth and guest paths, which pass it to LoginManager and LoginPresenter.
        activity = getActivity();
        if (activity == null) {
            return;
        }
    }

    /**
     * Every view goes through handleClick with a type string that dispatchClickType maps back to
     * an action, so these strings must match its cases.
     */
    private void bindClickListeners() {
        ttLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("TOUTIAO_AUTH");
            }
        });
        douyinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("DOUYIN_AUTH");
            }
        });
        visitorLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("GUEST");
            }
        });
        smsLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("APP_CLOUD_MOBILE");
            }
        });
        userAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("user_agree");
            }
        });
        userServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("phone_privacy");
            }
        });
    }

    private void handleClick(String type) {
        //did 未就绪时先记下点击类型，等待就绪后再分发
        if (!didReady) {
            // Only the latest tap is kept. Each tap still posts its own -1000, and each of those
            // queues another delayed -1001.
            click_type = type;
            messageHandler.sendEmptyMessage(-1000);
        } else {
            dispatchClickType(type);
        }
    }

    //隐私政策
    private void phonePrivacyClick() {
        // Logged with code 0 and duration 1 before the page opens. The switch-account screen logs
        // the same events with 2.
        EventLogger.logEventWithCodeDuration("Light_GAME", "click_button", "phone_privacy", 0, 1L);
        openBrowser(LoginAgreementUrls.userServiceUrl(), getString(ResourceHelper.getInstance().getIdentifier("string", "tt_ss_user_service_term")), MobileActivity.LOGIN_SELECT_FRAGMENT_INDEX);
    }

    //用户协议
    private void userAgreementClick() {
        EventLogger.logEventWithCodeDuration("Light_GAME", "click_button", "user_agreement", 0, 1L);
        openBrowser(LoginAgreementUrls.userAgreementUrl(), getString(ResourceHelper.getInstance().getIdentifier("string", "tt_ss_user_agreement")), MobileActivity.LOGIN_SELECT_FRAGMENT_INDEX);
    }

    //手机号登录
    private void smsLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "APP_CLOUD_MOBILE");
        openSmsLogin();
    }

    //游客登录
    private void guestLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "GUEST");
        guestAuth();
    }

    //抖音登录
    private void douyinLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        douyinAuth();
    }

    //头条登录
    private void toutiaoLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "TOUTIAO_AUTH");
        toutiaoAuth();
    }

    /**
     * setFlags replaces the paint's flags with only the underline flag, so anti-aliasing is turned
     * back on afterwards.
     */
    private void underlineText(TextView tv) {
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
    }

    @Override
    public boolean onBackPressed() {
        // The result follows Logger.isDebug(), so back handling differs between builds: false in
        // release, leaving it to the activity.
        return Logger.isDebug();
    }

    private void toutiaoAuth() {
        // On success the auth data goes to loginPresenter along with messageHandler for the
        // result. On failure the error is shown and logged with duration 1.
        LoginManager.getInstance().authToutiao(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authData) {
                if (loginPresenter != null) {
                    loginPresenter.login(messageHandler, authData, LoginConfig.LoginType.LOGIN_TYPE_TT);
                }
            }

            @Override
            public void onFail(int error_code, String error_msg) {
                showLoginError(error_code, error_msg);
                EventLogger.logEventWithDuration("Light_GAME", "login_fail", "TOUTIAO_AUTH", "manual", error_code, 1L);
            }
        });
    }

    private void douyinAuth() {
        // Same flow through authorize, with duration 2 for failures. Here loginPresenter is used
        // without a null check.
        LoginManager.getInstance().authorize(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authData) {
                loginPresenter.login(messageHandler, authData, LoginConfig.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int error_code, String error_msg) {
                showLoginError(error_code, error_msg);
                EventLogger.logEventWithDuration("Light_GAME", "login_fail", "DOUYIN_AUTH", "manual", error_code, 2L);
            }
        });
    }

    private void guestAuth() {
        // The loading view stays up until handleMsg hides it.
        showLoading();
        loginInfo = AppData.getInstance().readUserFromSd(activity);
        // Auto-login is used only when a saved session has its autoLogin flag set. It replays that
        // session's token and login type with the current did. Anything else starts a fresh guest
        // login.
        if (loginInfo != null && loginInfo.autoLogin) {
            DebugLog.logAutoLoginStart();
            EventLogger.logEvent("Light_GAME", "new_auto_login", "GUEST");
            LoginPresenter.autoLogin(activity.getApplicationContext(), messageHandler, loginInfo.user.token, loginInfo.user.login_type, AppLog.getDid());
        } else {
            DebugLog.logLoginStart();
            LoginPresenter.guestLogin(activity.getApplicationContext(), messageHandler);
        }

    }

    private void openSmsLogin() {
        // The SMS page gets this screen's index and the current action type.
        pushFragment(FragmentArgsBuilder.of(LGLoginBySmsCodeFragment.class)
                .put("index", MobileActivity.LOGIN_SELECT_FRAGMENT_INDEX)
                .put("action_type", actionType)
                .build());
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after the fragment has lost its activity are dropped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case -1001: {
                // Removing queued -1001s lets only one of the listener message and the delayed
                // message dispatch the stored tap. Example: a tap at 0 ms posts -1000, which
                // queues a -1001 for 2000 ms. If the did arrives at 500 ms, the listener's -1001
                // runs first and removes the queued one.
                messageHandler.removeMessages(-1001);
                hideLoading();
                // If there is still no did after the wait, error -25 is shown and the stored tap
                // is dropped. Since didReady stays false, the next tap starts the wait again.
                if (StringUtils.isEmpty(AppLog.getDid())) {
                    showLoginError(-25, "获取初始化信息失败,请稍后重试");
                    click_type = null;
                } else {
                    // A null click_type means the did arrived with no tap pending. That dispatches
                    // nothing but still logs the deferred window_show.
                    dispatchClickType(click_type);
                    EventLogger.logEvent("Light_GAME", "window_show", "login");
                }
                break;
            }
            case -1000: {
                showLoading();
                // Gives the did up to 2 seconds, and the listener can end the wait sooner.
                messageHandler.sendMessageDelayed(Message.obtain(messageHandler, -1001), 2000);
                break;
            }
            case 10: {
                // Code 10 with a result object hides loading and passes the user to
                // finishWithUser. Any other payload goes to the base class, and loading stays up.
                if (msg.obj instanceof AccountLoginResultData) {
                    hideLoading();
                    AccountLoginResultData data = (AccountLoginResultData) msg.obj;
                    EventLogger.logEventWithValue("Light_GAME", "login_success", "GUEST", "manual");
                    finishWithUser(data.user, "login");
                } else {
                    super.handleMsg(msg);
                }
                break;
            }
            case 11: {
                hideLoading();
                // Code 11 always hides loading first. A result object goes to handleGuestResult,
                // an AutoLoginEvent is handled here, and anything else goes to the base class.
                if (msg.obj instanceof AccountLoginResultData) {
                    AccountLoginResultData loginResult = (AccountLoginResultData) msg.obj;
                    handleGuestResult(loginResult);
                } else if (msg.obj instanceof AutoLoginEvent) {
                    AutoLoginEvent errorEvent = (AutoLoginEvent) msg.obj;
                    int error_code = errorEvent.errorCode;
                    // For these three codes the saved session is kept with autoLogin switched off,
                    // so guestAuth later reads it back without auto-login. A guest login then
                    // starts at once, with no error shown and no loading view.
                    if (error_code == 10000
                            || error_code == 10001
                            || error_code == 10010) {
                        if (loginInfo != null) {
                            loginInfo.autoLogin = false;
                            AppData.getInstance().saveUserToSd(getActivity(), loginInfo);
                        }
                        LoginPresenter.guestLogin(getActivity().getApplicationContext(), messageHandler);
                    } else {
                        showLoginError(errorEvent.errorCode, errorEvent.errorMessage);
                    }
                    // Logged for every AutoLoginEvent, including the three codes that fall back to
                    // guest login.
                    EventLogger.logEventWithLogId("Light_GAME", "login_fail", getEventLabel(errorEvent.loginType), "manual", errorEvent.errorCode, 6L, errorEvent.logId);
                    DebugLog.logLoginFailure(errorEvent.errorCode, errorEvent.errorMessage);
                } else super.handleMsg(msg);
                break;
            }
        }
    }


    /**
     * 游客登录失败结果的处理
     */
    private void handleGuestResult(AccountLoginResultData loginResult) {
        int errorCode = loginResult.errorCode;
        // The failure is logged before the branch, so the 50000 redirect also counts as a
        // login_fail.
        EventLogger.logEventWithLogId("Light_GAME", "login_fail", "GUEST", "manual", errorCode, 6L, loginResult.logId);
        //游客 50000 重定向到实名页
        if (errorCode == 50000) {
            RealNameManager.getInstance().showRealNameAuth(getActivity());
        } else {
            showLoginError(loginResult.errorCode, loginResult.errorMessage);
        }
    }

    private void dispatchClickType(String click_type) {
        // The parameter shadows the click_type field. Callers pass either the type just tapped or
        // the stored one.
        logDebug("clickEventDispatch() click_type:" + click_type);
        // Null or empty does nothing, and so does any string without a case below.
        if (StringUtils.isEmpty(click_type)) {
            return;
        }
        switch (click_type) {
            case "GUEST": {
                guestLoginClick();
                break;
            }
            case "APP_CLOUD_MOBILE": {
                smsLoginClick();
                break;
            }
            case "DOUYIN_AUTH": {
                douyinLoginClick();
                break;
            }
            case "TOUTIAO_AUTH": {
                toutiaoLoginClick();
                break;
            }
            //用户协议
            case "user_agree": {
                userAgreementClick();
                break;
            }
            //隐私政策
            case "phone_privacy": {
                phonePrivacyClick();
                break;
            }
            default:
                break;
        }
    }
}
