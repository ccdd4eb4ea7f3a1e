/*
 * Drives the phone-number SMS step of login and routes each outcome of the account API's send
 * request back to the view. sendCode hides the keyboard and sends the full "area-number" string.
 * The callbacks then do one of three things: open the SMS code fragment, report the error and show
 * a message, or, when a captcha is demanded, report the failure and show the slider, whose success
 * asks the view to resend. The constructor runs init(), so accountApi and sliderVerifier are ready
 * before any sendCode call. actionType, fixed at construction, picks the scene number logged
 * around the slider.
 */
package com.ss.union.login.sdk.login.normal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.bdturing.b_2;
import com.bytedance.bdturing.c_2;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.fragment.LGSmsCodeFragment;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.module.user.report.UserActionReporter;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.views.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 正常登录流程的 Presenter，负责发送短信验证码及滑动验证
 */
public class NormalLoginPresenter implements NormalLoginContract.Presenter {
    //发送验证码成功后需要打点的数据
    private int sendCodeSource = 1;
    /**
     * Receives the start/end signals, the pushed SMS code fragment, send errors and resend
     * requests.
     */
    private NormalLoginContract.LoginView view;
    com.bytedance.sdk.account.a.e accountApi;
    /**
     * Must be an Activity whenever a captcha is demanded, because the slider call casts it.
     */
    private Context context;

    /**
     * Stays null when initSliderVerification throws; the captcha path then reports the failure but
     * shows no slider.
     */
    com.bytedance.bdturing.a_2 sliderVerifier;

    /**
     * Stores every field before calling init(), so a newly built presenter can serve sendCode at
     * once.
     */
    public NormalLoginPresenter(Context context, NormalLoginContract.LoginView view, String action) {
        this.context = context;
        this.view = view;
        this.actionType = action;
        this.init();
    }

    public void init() {
        // While this is null, sendCode stops right after onSendCodeStart.
        this.accountApi = com.bytedance.sdk.account.d.d.b(context.getApplicationContext());
        initSliderVerification();
    }

    /**
     * Builds the slider configuration from AppLog ids, the SdkManager app name and channel, the
     * device locale language and the application context.
     */
    private void initSliderVerification() {
        try {
            Logger.debug("NormalLoginPresenter", "initSliderVerificationCodeSDK: getAppID ---" + AppLog.getAid());
            c_2 config = new c_2.a_2()
                    .a(AppLog.getAid())
                    .b(SdkManager.getInstance().getAppName())
                    .c("1.6.8.1")
                    .d(context.getResources().getConfiguration().locale.getLanguage())
                    .e(SdkManager.getInstance().getChannel())
                    .a(c_2.b.REGION_CHINA)
                    .g(AppLog.getDid())
                    .f(AppLog.getIid())
                    .a(context.getApplicationContext())
                    .a(1105);
            sliderVerifier = com.bytedance.bdturing.a_2.a().a(config);
        } catch (Exception e) {
            Log.e("BdTuringConfig", Log.getStackTraceString(e));
        }
    }

    @Override
    public void sendCode(final String mobile) {
        // The raw number is printed only when the logger is in debug mode.
        if (com.ss.union.gamecommon.util.Logger.isDebug()) {
            Log.e("NormalLoginPresenter", "sendCode: mobile--->" + mobile);
        }
        // Each of the send callbacks below calls onSendCodeEnd, so the view's waiting state is
        // always closed once a callback fires.
        view.onSendCodeStart();

        if (this.accountApi != null) {
            KeyboardUtils.hideKeyboard(context);
            // The full "area-number" string is sent; the success path later splits it on '-'.
            accountApi.a(
                    mobile,
                    null,
                    24,
                    new com.bytedance.sdk.account.f.b.a.b() {

                        @Override
                        public void e(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response) {
                            Log.e("NormalLoginPresenter", "onSuccess: accountAPI.sendCode==");
                            NormalLoginPresenter.this.view.onSendCodeEnd();
                            //发送验证码成功打点
                            EventLogger.logEventWithDuration("Light_GAME", "phone_send_message", "success", "phone_page", 0, sendCodeSource);
                            // The retry delay defaults to 30. It is replaced by response.h.s only
                            // when both response and response.h are present.
                            int retryTime = 30;
                            if (response != null && response.h != null) {
                                retryTime = response.h.s;
                            }
                            // The mobile string must contain a '-'. For "86-12345" the fragment
                            // gets area "86" and mobile "12345"; with no '-', index 1 throws.
                            NormalLoginPresenter.this.view.pushFragment(FragmentArgsBuilder.of(LGSmsCodeFragment.class)
                                    .put("mobile", mobile.split("-")[1])
                                    .put("area", mobile.split("-")[0])
                                    .put("retry_time", retryTime)
                                    .put("current_time", System.currentTimeMillis())
                                    .put("index", MobileActivity.SMS_CODE_LOGIN_FRAGMENT_INDEX)
                                    .put("action_type", actionType)
                                    .build());
                            DebugLog.onSendCodeSuccess();
                        }

                        @Override
                        public void g(com.bytedance.sdk.account.a.a.b response) {
                            // Handled exactly like e: the response is cast to the same generic
                            // type and passed on.
                            e((com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e>) response);
                        }

                        @Override
                        public void f(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response) {
                            Log.e("NormalLoginPresenter", "onNeedSecureCaptcha: accountAPI.sendCode needSecureCaptcha==" + response.c);
                            NormalLoginPresenter.this.view.onSendCodeEnd();

                            // The captcha demand is reported as a client failure with error "3"
                            // before any slider is shown.
                            Map<String, String> properties = new HashMap<>();
                            properties.put("launch_result", "client_fail");
                            properties.put("launch_status", "mobile_phone");
                            properties.put("launch_error", "3");
                            UserActionReporter.reportResult(properties);

                            // Computed once here, so the show event and both slider result events
                            // carry the same scene number.
                            final int verificationScene = getVerificationScene();
                            EventLogger.logEventWithCodeDuration("Light_GAME", "verification_code", "new_show_slider_verification_code", 0, verificationScene);
                            if (sliderVerifier != null) {
                                // Mode 2 is passed as given. The callback's two overloads split
                                // slider failure from slider success.
                                sliderVerifier.a((Activity) context, 2, new b_2() {
                                    @Override
                                    public void a(int i) {
                                        // On failure only the code i is logged; no resend happens
                                        // and the user stays on the phone page.
                                        EventLogger.logEventWithCodeDuration("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_fail", i, verificationScene);
                                        logAccountEvent("showSliderVerification() dialogOnError error:" + i);
                                    }

                                    @Override
                                    public void a(int i, String result, String mobile) {
                                        logAccountEvent("showSliderVerification() dialogOnResult suc:" + i + ",mobile:" + mobile);
                                        EventLogger.logEventWithCodeDuration("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_success", 0, verificationScene);
                                        // The captcha value comes from the original send response,
                                        // not from the slider result, and it assumes response.h is not
                                        // null.
                                        resendSmsCode(null, response.h.k);
                                    }
                                });
                            }
                        }

                        @Override
                        public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response, int error) {
                            // response may be null here, so its message is read only behind a null
                            // check.
                            Log.e("NormalLoginPresenter", "onError: accountAPI.sendCode error =" + error + " msg =" + (response == null ? null : response.d));
                            NormalLoginPresenter.this.view.onSendCodeEnd();
                            Map<String, String> tracker = new HashMap<>();
                            tracker.put("launch_result", "client_fail");
                            tracker.put("launch_status", "mobile_phone");
                            tracker.put("launch_error", "" + error);
                            UserActionReporter.reportResult(tracker);
                            // The view is told of the error only when response.h exists; otherwise
                            // only onSendCodeEnd has run. An empty server message falls back to
                            // the lg_net_work_error string.
                            if (response != null && response.h != null) {
                                String msg = response.h.b;
                                int errorCode = response.h.a;
                                if (TextUtils.isEmpty(msg)) {
                                    msg = ResourceHelper.getInstance().getString("lg_net_work_error");
                                }
                                NormalLoginPresenter.this.view.onSendCodeError(errorCode, msg);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Reports the resend click and then leaves the resend itself to the view, passing verify (null
     * from the slider path) and the captcha value.
     */
    protected void resendSmsCode(final String verify, final int captcha) {
        Map<String, String> properties = new HashMap<>();
        properties.put("launch_click", "resend_sms_verification_code");
        UserActionReporter.reportClick(properties);
        view.onResendCode(verify, captcha);
    }

    /**
     * Writes to the debug log under the account category; used by both slider callbacks.
     */
    public void logAccountEvent(String msg) {
        DebugLog.log("LightGameLog", "fun_account 帐号", msg);
    }

    /**
     * Set by the constructor and read only by getVerificationScene.
     */
    protected String actionType;

    /**
     * @return 滑动验证码的场景：切换账号为 2，绑定为 3，其余为 1
     */
    int getVerificationScene() {
        // Null or empty values skip the switch. Unmatched strings such as "action_type_login" also
        // fall through to scene 1.
        if (!StringUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "action_type_switch":
                    return 2;
                case "action_type_bind":
                    return 3;
            }
        }
        return 1;
    }
}
