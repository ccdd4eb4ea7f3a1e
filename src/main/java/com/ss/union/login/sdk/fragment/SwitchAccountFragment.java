/*
 * Shows the switch-account screen. Text buttons and icons start the same login actions, and a
 * close button ends the activity with a cancel result. The third-party auths hand their data to a
 * LoginPresenter, created on first use if none exists, which gets messageHandler for its result.
 * SMS login opens one of two pages, depending on whether a remembered mobile and its stored prefs
 * entry exist. The agreement and privacy links open browser pages. The activity field is set in
 * onActivityCreated, and the auth and close handlers read it.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.api.LoginPresenter;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.login.LoginManager;

public class SwitchAccountFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {
    public static final String TAG = "SwitchAccountFragment";
    private Activity activity;
    private TextView ttLoginButton;
    private TextView douyinLoginButton;
    private TextView smsLoginButton;
    private TextView userAgreementButton;
    private TextView userServiceButton;
    private ImageView closeButton;
    private ImageView smsLoginIcon;
    private ImageView ttLoginIcon;
    private ImageView douyinLoginIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to action_type_switch when the key is missing. With no arguments,
            // actionType keeps the base-class value. It is forwarded to both SMS pages.
            actionType = args.getString("action_type", "action_type_switch");
        }
        // Logged on every creation, unlike on the login screen, which waits for the did.
        EventLogger.logEvent("Light_GAME", "window_show", "switch_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_tt_ss_switch_account_layout"), container, false);
        closeButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_close"));
        smsLoginIcon = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "sms_login_btn_iv"));
        ttLoginIcon = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "tt_login_btn_iv"));
        douyinLoginIcon = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "dy_login_btn_iv"));
        ttLoginButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "tt_login_btn"));
        douyinLoginButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "dy_login_btn"));
        smsLoginButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "sms_login_btn"));
        userAgreementButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_user_agreement"));
        userServiceButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_user_service"));
        underlineText(userAgreementButton);
        underlineText(userServiceButton);
        // Each icon shares the action of its matching text button, so every login can be started
        // from either view.
        bindClickListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used by the auth calls and closeWithResult, so those taps rely on this having run.
        activity = getActivity();
        if (activity == null) {
            return;
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "close_switch_account_window");
                // The close tap is logged before the result is set.
                closeWithResult();
            }
        });
        ttLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ttAuth();
            }
        });
        ttLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ttAuth();
            }
        });
        douyinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                douyinAuth();
            }
        });
        douyinLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                douyinAuth();
            }
        });
        smsLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsLogin();
            }
        });
        smsLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsLogin();
            }
        });
        userAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEventWithCodeDuration("Light_GAME", "click_button", "user_agreement", 0, 2L);
                // The agreement page is opened with this screen's index here, while the privacy
                // page below uses the login screen's.
                openBrowser(LoginAgreementUrls.userAgreementUrl(), getString(ResourceHelper.getInstance().getIdentifier("string", "tt_ss_user_agreement")), MobileActivity.SWITCH_ACCOUNT_FRAGMENT_INDEX);
            }
        });
        userServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEventWithCodeDuration("Light_GAME", "click_button", "phone_privacy", 0, 2L);
                openBrowser(LoginAgreementUrls.userServiceUrl(), getString(ResourceHelper.getInstance().getIdentifier("string", "tt_ss_user_service_term")), MobileActivity.LOGIN_SELECT_FRAGMENT_INDEX);
            }
        });
    }

    private void ttAuth() {
        // Logged at tap time, before auth runs. A failure also logs switch_fail with duration 1.
        EventLogger.logEvent("Light_GAME", "switch_account", "TOUTIAO_AUTH");
        LoginManager.getInstance().authToutiao(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authData) {
                // The presenter is created on the first successful auth if none exists, and later
                // logins reuse it.
                if (loginPresenter == null) {
                    loginPresenter = new LoginPresenter(getActivity());
                }
                loginPresenter.login(messageHandler, authData, LoginConfig.LoginType.LOGIN_TYPE_TT);
            }

            @Override
            public void onFail(int error_code, String error_msg) {
                showLoginError(error_code, error_msg);
                EventLogger.logEventWithDuration("Light_GAME", "switch_fail", "TOUTIAO_AUTH", "manual", error_code, 1L);
            }
        });
    }

    private void douyinAuth() {
        EventLogger.logEvent("Light_GAME", "switch_account", "DOUYIN_AUTH");
        // Same flow as ttAuth but through authorize, with duration 2 for failures.
        LoginManager.getInstance().authorize(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authData) {
                if (loginPresenter == null) {
                    loginPresenter = new LoginPresenter(getActivity());
                }
                loginPresenter.login(messageHandler, authData, LoginConfig.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int error_code, String error_msg) {
                showLoginError(error_code, error_msg);
                EventLogger.logEventWithDuration("Light_GAME", "switch_fail","DOUYIN_AUTH", "manual", error_code, 2L);
            }
        });
    }

    private void smsLogin() {
        EventLogger.logEvent("Light_GAME", "switch_account", "APP_CLOUD_MOBILE");
        // The remembered-mobile page needs three things: a logged-in state, a stored last mobile,
        // and a non-empty prefs value stored under that mobile as its key.
        boolean isLoggedIn  = AppData.getInstance().isLoggedIn();
        String lastMobile = AppData.getInstance().getLastMobile();
        // With no last mobile the prefs lookup is skipped and lastTicket is null. Either way, the
        // check below then fails on lastMobile first.
        String lastTicket = !StringUtils.isEmpty(lastMobile)
                ? AppData.getInstance().getPrefs().getString(lastMobile, "")
                : null;
        //记住了上次登录的手机号且存有对应记录时，进入切换短信登录页
        if (isLoggedIn && !StringUtils.isEmpty(lastMobile) && !StringUtils.isEmpty(lastTicket)) {
            logDebug("smsLogin() switch remember login mobile:" + lastMobile);
            pushFragment(FragmentArgsBuilder.of(SwitchSmsLoginFragment.class)
                    .put("index", MobileActivity.SWITCH_ACCOUNT_FRAGMENT_INDEX)
                    .put("action_type", actionType)
                    .put("mobile", lastMobile)
                    .build());
        }else {
            // Any missing piece lands here on the plain SMS page without a mobile. Example: the
            // user is logged in and has a last mobile, but its prefs entry is empty.
            logDebug("smsLogin() switch sms login");
            pushFragment(FragmentArgsBuilder.of(LGLoginBySmsCodeFragment.class)
                    .put("index", MobileActivity.SWITCH_ACCOUNT_FRAGMENT_INDEX)
                    .put("action_type", actionType)
                    .build());
        }
    }

    /**
     * As on the login screen, setFlags keeps only the underline flag, and anti-aliasing is turned
     * back on afterwards.
     */
    private void underlineText(TextView tv) {
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
    }

    private void closeWithResult(){
        // Skipped while the activity is already finishing, so a second close tap does not set the
        // result again. The cancel is carried by the CANCEL_SWITCH extras and result_code
        // switch_account, while the activity result itself is RESULT_OK.
        if (!activity.isFinishing()) {
            Intent data = new Intent();
            data.putExtra("error_code", LGAccountSwitchResult.CANCEL_SWITCH.getError_code());
            data.putExtra("error_msg", LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
            data.putExtra("result_code", "switch_account");
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public boolean onBackPressed(){
        // Back is never taken here. Only the close button returns the cancel result.
        return false;
    }
}
