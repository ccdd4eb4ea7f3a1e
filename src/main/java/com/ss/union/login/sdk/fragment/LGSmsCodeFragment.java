/*
 * Runs the SMS verification step of a phone login, bind or account switch. It shows the phone
 * number, a four-digit code box and a resend button driven by a countdown, and turns a completed
 * code into a login request. A finished code takes one of two paths: an ordinary number goes
 * through the account service and then a POST to the SMS login URL, while a number that
 * PhoneNumberValidator marks as virtual posts straight to the virtual login URL. Both paths post
 * message code 10 with the response text or 11 with an ApiException through messageHandler, and
 * handleMsg reads actionType to decide how the flow ends. The arguments read in onCreate must be
 * in place before onActivityCreated builds the countdown from them.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.bdturing.b_2;
import com.bytedance.sdk.account.a.a.d;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.network.ApiException;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.login.sdk.api.LoginPresenter;
import com.ss.union.login.sdk.data.LoginConfig.LoginType;
import com.ss.union.login.sdk.event.CountdownTimer;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.callback.NickNameResultListener;
import com.ss.union.login.sdk.module.user.util.NickNameDialogChecker;
import com.ss.union.login.sdk.module.user.report.UserActionReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.toast.MessageDispatcher;
import com.ss.union.sdk.base.page.navigation.PageNavigator;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.debug.virtual.PhoneNumberValidator;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.views.KeyboardUtils;
import com.ss.union.sdk.views.CodeView;
import com.ss.union.sdk.views.LGFormattedEditText;
import com.ss.union.sdk.views.VerifyCodeEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the back-press listener and, through onGlobalLayout, as the layout listener registered
 * on the phone field; phoneNumber, actionType, accountService, captchaManager, backView and
 * messageHandler come from the base class.
 */
public class LGSmsCodeFragment extends LGBaseSendCodeFragment implements FragmentCallbacks.BackPressListener {
    private LGFormattedEditText phoneEdit;
    private TextView resendButton;
    private VerifyCodeEditText codeEdit;
    private LinearLayout codeContainer;
    private ImageView logoView;
    private TextView logoTitle;
    private TextView noLogoTitle;
    /**
     * Built in onActivityCreated, so the lifecycle methods that touch it check for null first;
     * sendSmsCode restarts it after each send.
     */
    private CountdownTimer countdown;
    private View rootView;
    /**
     * Dialing area from the arguments, "+86" when the key is absent. It is joined to the number as
     * area + "-" + number for the account service calls, and any other area switches the phone
     * field to a longer format pattern.
     */
    private String area;
    /**
     * Overwritten in onCreate by getActionCode(), so the initial 1 only holds before that; it is
     * passed to the send-message event logs.
     */
    int loginSource = 1;
    /**
     * Countdown inputs from the arguments: retry_time defaults to -1 and current_time to 0 when
     * absent, and both go unchanged into the CountdownTimer constructor.
     */
    private int retryTime;
    private long currentTime;
    private boolean shouldRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id looked up here must exist in the inflated layout, since most of these fields
        // are used later without null checks.
        rootView = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout",
                "lg_fragment_sms_captcha"), container, false);
        phoneEdit = (LGFormattedEditText) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_send_code_phone"));
        resendButton = (TextView) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id",
                "lg_sms_code_resend_btn"));
        codeEdit = (VerifyCodeEditText) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "sms_code_et"));
        codeContainer = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ll_sms_code"));
        logoView = (ImageView) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_head_logo"));
        logoTitle = (TextView) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_fragment_sms_captcha_logo_title"));
        noLogoTitle = (TextView) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_fragment_sms_captcha_no_logo_title"));
        return rootView;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        DebugLog.traceSmsPageCreate();

        // Without an arguments bundle, phoneNumber and actionType keep whatever the base class
        // set, and area stays null, which onActivityCreated treats as a non-+86 area.
        Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString("mobile", "");
            area = args.getString("area", "+86");
            retryTime = args.getInt("retry_time", -1);
            currentTime = args.getLong("current_time", 0);
            actionType = args.getString("action_type", "action_type_login");
        }
        loginSource = getActionCode();

        // The page show is reported on each creation, so a re-created fragment reports it again.
        Map<String, String> params = new HashMap<>();
        params.put("launch_show", "show_sms_verification_code_window");
        UserActionReporter.reportShow(params);
    }

    /**
     * Pops only when the back stack is non-empty; with an empty stack nothing happens and the page
     * stays.
     */
    protected void popBack() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onBackClick() {
        // The keyboard is hidden before popping, and the click is reported after the pop.
        KeyboardUtils.hideKeyboard(getContext());
        popBack();
        reportBackClick();
    }

    private void reportBackClick() {
        Map<String, String> params = new HashMap<>();
        params.put("launch_click", "verification_code_back_button");
        UserActionReporter.reportClick(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        KeyboardUtils.hideKeyboard(getContext());
        super.onActivityCreated(savedInstanceState);
        // This listener registration is paired with the removal in onDestroyView, one per created
        // view.
        phoneEdit.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Any area except "+86", including a null area, replaces the phone field's format pattern.
        if (!TextUtils.equals("+86", area)) {
            phoneEdit.setFormatStyle("333333333333333333");
        }
        if (!StringUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }

        // The code length of 4 fixes when onFinish fires: the listener gets the string once four
        // digits are entered.
        codeEdit.initStyle(new CodeView.Parameters().setShowCursor(true)
                .setFlickerCursor(true)
                .setCursorColor(DensityUtils.getColor(getActivity(), ResourceHelper.getInstance().getIdentifier("color",
                        "yellow_line")))
                .setTextSize(24)
                .setTextColor(Color.parseColor("#ff333333"))
                .setUnSelectedLineColor(Color.parseColor("#FFE5E5E5"))
                .setSelectedLineColor(Color.parseColor("#FFFFCA00"))
                .setSplitWidth(13)
                .setCodeLength(4)
                .setBgColor(Color.TRANSPARENT)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setErrorColor(DensityUtils.getColor(getActivity(), ResourceHelper.getInstance().getIdentifier("color", "tips_red"))));
        codeEdit.setOnTextFinishListener(new VerifyCodeEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                // A virtual number proceeds only when its code also passes isVirtualCode;
                // otherwise an error message is shown and the keyboard stays open for another try.
                // Ordinary numbers always go to loginWithCode with the keyboard hidden.
                if (PhoneNumberValidator.isVirtualPhone(phoneNumber)) {
                    if (PhoneNumberValidator.isVirtualCode(str)) {
                        loginWithVirtualCode(str);
                        KeyboardUtils.hideKeyboard(getActivity(), codeEdit);
                    }else {
                        MessageDispatcher.getInstance().show(ResourceHelper.getInstance().getString("lg_virtual_sms_code_error"));
                    }
                }else {
                    loginWithCode(str);
                    KeyboardUtils.hideKeyboard(getActivity(), codeEdit);
                }
            }
        });
        // Focus goes straight to the code box, since the phone number is already filled in from
        // the arguments.
        codeEdit.requestInputFocus();

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click is reported before resendCode clears the box and sends again.
                Map<String, String> params = new HashMap<>();
                params.put("launch_click", "resend_sms_verification_code");
                UserActionReporter.reportClick(params);
                resendCode();
            }
        });

        // The tick listener gets the remaining count. Above zero the button shows it through
        // lg_resend_info_time and is disabled and greyed; at zero or below it gets the resend text
        // and colour back and is enabled. For example a tick of 30 shows the formatted 30 with the
        // button off, and a tick of 0 turns it back on.
        countdown = new CountdownTimer(currentTime, retryTime,
                new CountdownTimer.TickListener() {
                    @Override
                    public void onTick(long countdownTime) {
                        if (countdownTime > 0) {
                            resendButton.setText(getString(ResourceHelper.getInstance().getIdentifier("string", "lg_resend_info_time"), countdownTime));
                            resendButton.setEnabled(false);
                            resendButton.setTextColor(DensityUtils.getColor(getActivity(), ResourceHelper.getInstance().getIdentifier("color", "gray_transparent")));
                        } else {
                            resendButton.setText("重新发送");
                            resendButton.setTextColor(DensityUtils.getColor(getActivity(), ResourceHelper.getInstance().getIdentifier("color", "lg_sms_captcha_code_resend")));
                            resendButton.setBackground(null);
                            resendButton.setEnabled(true);
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Logo handling runs here, after onCreateView has assigned the views, using the app-wide
        // default-logo flag.
        super.onViewCreated(view, savedInstanceState);
        boolean showLogo = AppData.getInstance().isShowDefaultLogo();
        updateLogoVisibility(showLogo);
    }

    /**
     * When the default logo is not shown the logo is hidden, and the margins and padding are
     * tightened to fill the space it leaves. Nothing is changed when it is shown.
     */
    private void updateLogoVisibility(boolean showLogo) {
        if (logoView != null && rootView != null) {
            logoView.setVisibility(showLogo ? View.VISIBLE : View.GONE);
            if (!showLogo) {
                // These casts require backView to sit in a LinearLayout, codeContainer in a
                // FrameLayout and code_frame and codeEdit in parents with margin params.
                LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) backView.getLayoutParams();
                rootParams.topMargin = DensityUtils.dp2px(getContext(), 25.0F);
                rootParams.leftMargin = DensityUtils.dp2px(getContext(), 21.0F);
                backView.setLayoutParams(rootParams);
                FrameLayout.LayoutParams containerParams =
                        (FrameLayout.LayoutParams) codeContainer.getLayoutParams();
                containerParams.topMargin = 0;
                codeContainer.setLayoutParams(containerParams);
                codeContainer.setPadding(codeContainer.getPaddingLeft(), codeContainer.getPaddingTop(), codeContainer.getPaddingRight(), DensityUtils.dp2px(getContext(), 104.0F));
                View codeFrame = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "code_frame"));
                ViewGroup.MarginLayoutParams codeFrameParams = (ViewGroup.MarginLayoutParams) codeFrame.getLayoutParams();
                codeFrameParams.topMargin = DensityUtils.dp2px(getContext(), 15.0F);
                codeFrame.setLayoutParams(codeFrameParams);
                ViewGroup.MarginLayoutParams codeEditParams = (ViewGroup.MarginLayoutParams) codeEdit.getLayoutParams();
                codeEditParams.topMargin = DensityUtils.dp2px(getContext(), 22.0F);
                codeEdit.setLayoutParams(codeEditParams);
                logoTitle.setVisibility(View.INVISIBLE);
                noLogoTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loading is shown first. On the path through e it stays up until handleMsg hides it after the
     * second request, while the a override hides it at once. The account is addressed as area +
     * "-" + phone; for example "+86" and "12345" give "+86-12345".
     */
    private void loginWithCode(String verifyCode) {
        showLoading();

        Logger.debug("LGSmsCodeFragment", "invokeLoginMethod: " + area + "-" + phoneNumber);
        accountService.a(area + "-" + phoneNumber, verifyCode, null, new com.bytedance.sdk.account.f.b.a.a_2() {

            // g casts its argument and forwards to e, so both routes end in requestLogin.
            @Override
            public void g(com.bytedance.sdk.account.a.a.b data) {
                e((com.bytedance.sdk.account.a.a.d) data);
            }

            @Override
            public void e(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.d> result) {
                requestLogin();
            }

            // On this path the code box is cleared for retyping, and the error code plus the
            // message field d go to showLoginError. The result report only goes out when
            // actionType is non-null.
            @Override
            public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.d> errorData, int errorCode) {
                hideLoading();
                if (actionType != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("launch_result", "client_fail");
                    params.put("launch_status", "mobile_phone");
                    params.put("launch_error", errorCode + "");
                    UserActionReporter.reportResult(params);
                }
                if (codeEdit != null) {
                    codeEdit.clearText();
                }
                showLoginError(errorCode, errorData.d);
                logDebug("sms login, get ticket fail, errorCode:" + errorCode + ",msg:" + errorData.d);
            }
        });
        DebugLog.traceLoginRequest();
    }

    private void requestLogin() {
        // The form type is BIND for action_type_bind and NORMAL for everything else, so
        // action_type_switch also sends NORMAL.
        String type = "action_type_bind".equals(actionType) ? "BIND" : "NORMAL";
        try {
            List<FormParam> params = LoginPresenter.buildParamList(type, LoginType.LOGIN_TYPE_CLOUD_PHONE);
            // The response is not handled here but posted as a message for handleMsg. Any
            // exception while building or posting is printed, and no message is posted.
            HttpClient.getInstance().postAsync(LoginAgreementUrls.SMS_LOGIN_URL, params, new ResultCallback() {
                @Override
                public void onError(ApiException apiException) {
                    // Code 11 carries the ApiException and code 10 the raw response text;
                    // handleMsg relies on both pairings of code and object type.
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = apiException;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onSuccess(String data) {
                    Message message = Message.obtain();
                    message.what = 10;
                    message.obj = data;
                    messageHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the stored phoneNumber from the arguments rather than the text in phoneEdit, and clears
     * any partly typed code.
     */
    private void resendCode() {
        sendSmsCode(phoneNumber);
        if (codeEdit != null) {
            codeEdit.clearText();
        }
        DebugLog.traceResend();
    }


    /**
     * Returns silently when accountService is null. Otherwise the overrides below react to the
     * reply: e restarts the countdown, a reports the error, and f reports it and opens the slider
     * check.
     */
    void sendSmsCode(String phone) {
        if (accountService == null) {
            return;
        }

        accountService.a(area + "-" + phone,
                null, 24, new com.bytedance.sdk.account.f.b.a.b() {
                    @Override
                    public void g(com.bytedance.sdk.account.a.a.b data) {
                        e((com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e>) data);
                    }

                    @Override
                    public void e(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> smsModelApiResponse) {
                        // The countdown restarts from the current wall-clock time with a value
                        // from the response, so the button locks again after each send.
                        countdown.restart(System.currentTimeMillis(), smsModelApiResponse.h.s);
                        com.ss.union.login.sdk.event.EventLogger.logEventWithDuration("Light_GAME", "send_message", "success", "sms_code_page", 0, loginSource);
                    }

                    @Override
                    public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> errorData, int errorCode) {
                        Map<String, String> params = new HashMap<>();
                        params.put("launch_result", "client_fail");
                        params.put("launch_status", "mobile_phone");
                        params.put("launch_error", errorCode + "");
                        UserActionReporter.reportResult(params);

                        // The error is only shown when both errorData and its h field are present;
                        // otherwise only the report goes out.
                        if (errorData != null && errorData.h != null) {
                            showLoginError(errorData.h.a, errorData.h.b);
                        }
                    }

                    @Override
                    public void f(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response) {
                        // Reports launch_error 3, then opens captchaManager with the activity.
                        // When captchaManager is null, only the report and the event happen.
                        Map<String, String> params = new HashMap<>();
                        params.put("launch_result", "client_fail");
                        params.put("launch_status", "mobile_phone");
                        params.put("launch_error", 3 + "");
                        UserActionReporter.reportResult(params);
                        com.ss.union.login.sdk.event.EventLogger.logEventWithCodeDuration("Light_GAME", "verification_code", "new_show_slider_verification_code", 0, loginSource);

                        // The action code is read again here, and this value, not loginSource,
                        // goes to the logs in the callbacks below.
                        int source = getActionCode();

                        if (captchaManager != null) {
                            captchaManager.a(getActivity(), 2, new b_2() {
                                @Override
                                public void a(int error) {
                                    com.ss.union.login.sdk.event.EventLogger.logEventWithCodeDuration("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_fail", error, source);
                                    logDebug("showSliderVerification() dialogOnError error:" + error);
                                }

                                @Override
                                public void a(int code, String data, String mobile) {
                                    logDebug("showSliderVerification() dialogOnResult suc:" + code + ",mobile:" + mobile);

                                    com.ss.union.login.sdk.event.EventLogger.logEventWithCodeDuration("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_success", 0, source);
                                    // After a passing check the code is sent again through
                                    // resendAfterVerify, which calls sendSmsCode, so a reply of
                                    // this kind can open the check again.
                                    resendAfterVerify(null, response.h.k);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause keep the countdown in step with the fragment; the null guard covers
        // calls before onActivityCreated has built the timer.
        if (countdown != null) {
            countdown.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countdown != null) {
            countdown.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneEdit != null) {
            // Removes the layout listener added in onActivityCreated.
            phoneEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void resendAfterVerify(String str, int delay) {
        // Sends the code again to the stored phoneNumber through sendSmsCode.
        sendSmsCode(phoneNumber);
        DebugLog.traceResendAfterVerify();
    }

    @Override
    public void handleMsg(Message msg) {
        // Returns early when detached, so a reply that arrives after the activity is gone changes
        // nothing. Loading is hidden for every message, unknown codes included.
        if (getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        hideLoading();

        switch (msg.what) {
            case 10:
                String data = (String) msg.obj;
                User user = null;
                // An empty body or JSON that fails to parse leaves user null; the success report
                // and the action branch below still run with that null user.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        user = User.parseUser(new JSONObject(data).optJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //埋点
                Map<String, String> successParams = new HashMap<>();
                successParams.put("launch_result", "client_success");
                // launch_status is only added when the user and its login_type are present, and
                // the type is lowercased first.
                if (user != null && user.login_type != null) {
                    successParams.put("launch_status",
                            UserActionReporter.getLaunchStatus(user.login_type.toLowerCase()));
                }
                UserActionReporter.reportResult(successParams);
                // Only the three known action types end the flow here; any other value reports
                // success and leaves the page open.
                if ("action_type_switch".equals(actionType)) {
                    com.ss.union.login.sdk.event.EventLogger.logEvent("Light_GAME", "switch_success", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue());
                    finishWithUser(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    com.ss.union.login.sdk.event.EventLogger.logEventWithValue("Light_GAME", "login_success", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual");
                    finishWithUser(user, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    com.ss.union.login.sdk.event.EventLogger.logEventWithCodeDuration("Light_GAME", "bind_success", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), 0, 0L);

                    finishVisitorBind(activity, user);
                }

                break;
            case 11:
                ApiException e = (ApiException) msg.obj;

                Map<String, String> failParams = new HashMap<>();
                failParams.put("launch_result", "client_fail");
                failParams.put("launch_status", "mobile_phone");
                failParams.put("launch_error", e.getErrorCode() + "");
                UserActionReporter.reportResult(failParams);

                // A failed bind ends the activity with RESULT_OK and the error in the extras,
                // returning before showLoginError. Switch and login failures stay on the page and
                // show the error instead.
                if ("action_type_bind".equals(actionType)) {
                    logBindEvent("bind_fail", e.getErrorCode(), LoginType.LOGIN_TYPE_CLOUD_PHONE, 6L);

                    Intent intent = new Intent();
                    intent.putExtra("error_code", e.getErrorCode());
                    intent.putExtra("error_msg", e.getErrorMessage());
                    intent.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, intent);

                    activity.finish();
                    return;
                } else if ("action_type_switch".equals(actionType)) {
                    com.ss.union.login.sdk.event.EventLogger.logEventWithCodeDuration("Light_GAME", "switch_fail", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), e.getErrorCode(), 6L);
                } else if ("action_type_login".equals(actionType)) {
                    com.ss.union.login.sdk.event.EventLogger.logEventWithDuration("Light_GAME", "login_fail", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual", e.getErrorCode(), 6L);
                }

                showLoginError(e.getErrorCode(), e.getErrorMessage());
                DebugLog.log("LightGameLog", "handleMsg() login fail, error:" + e.getErrorCode() + ",msg:" + e.getErrorMessage());
                break;
            default:
                break;
        }
    }

    /**
     * Stores the user in AppData before any further check. When checkAfterLogin returns true this
     * method stops and does not finish the activity; the bundle hands that check the same result
     * fields. Otherwise a nickname page may come first, with the content hidden, and the activity
     * finishes with RESULT_OK once that page reports a result; without it the activity finishes at
     * once.
     */
    private void finishVisitorBind(Activity activity, User user) {
        Intent intent = new Intent();
        intent.putExtra("error_code", 0);
        intent.putExtra("error_msg", "成功");
        intent.putExtra("result_code", "visitor_bind");
        intent.putExtra("success", true);
        intent.putExtra("user", user);
        AppData.getInstance().updateUser(user, true);
        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", "成功");

        if (!RealNameManager.getInstance().checkAfterLogin(activity, user, bundle, true)) {
            if (NickNameDialogChecker.needShowNickNameDialog(user)) {
                PageNavigator.showNickNamePage(activity, "visitor_bind", new NickNameResultListener() {
                    @Override
                    public void onResult() {
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
                hideContent();
            } else {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @Override
    protected void onExtraCleanup() {

    }

    @Override
    protected ViewGroup getKeyboardContainer() {
        // The base class is handed the code area as its keyboard container.
        return codeContainer;
    }

    @Override
    public void onGlobalLayout() {
        // Returns when detached, and also in portrait, so only landscape scrolls.
        if (getActivity() == null) {
            return;
        }
        if (isPortrait()) {
            return;
        }
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // While the keyboard shows, the root view scrolls up by 100dp; when it hides, it scrolls
        // back to the top. The half-of-100dp check stops later layout passes from scrolling again.
        // At density 2 the step is 200px and the threshold 100px, so the first pass scrolls from 0
        // to 200, and later passes see 200 and leave it.
        if (KeyboardUtils.isSoftShowing(getActivity())) {
            if (rootView.getScrollY() < DensityUtils.dp2px(getActivity(), 100.0F) / 2) {
                rootView.scrollBy(0, DensityUtils.dp2px(getActivity(), 100.0F));
            }
        } else {
            rootView.scrollTo(0, 0);
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean onBackPressed() {
        // Logs and returns true for every back press, whatever the page state.
        Log.e("LGSmsCodeFragment", "onBackPressed: 验证码");
        return true;
    }

    /**
     * Builds the form by hand and adds open_id, token and type BIND only for action_type_bind;
     * other actions send only the app id, device id, phone and code. Results use the same codes 10
     * and 11 as requestLogin, so handleMsg ends both paths the same way.
     */
    private void loginWithVirtualCode(String code) {
        showLoading();
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("app_id", SdkManager.getInstance().getAppId()));
        params.add(new FormParam("device_id", AppLog.getDid()));
        if ("action_type_bind".equals(actionType)) {
            params.add(new FormParam("open_id", AppData.getInstance().getOpenId()));
            params.add(new FormParam("token", AppData.getInstance().getToken()));
            params.add(new FormParam("type", "BIND"));
        }

        params.add(new FormParam("telephone", phoneNumber));
        params.add(new FormParam("code", code));

        try {
            HttpClient.getInstance().postAsync(LoginAgreementUrls.VIRTUAL_SMS_LOGIN_URL, params, new ResultCallback() {
                @Override
                public void onError(ApiException apiException) {
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = apiException;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onSuccess(String data) {
                    Message message = Message.obtain();
                    message.what = 10;
                    message.obj = data;
                    messageHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.traceLoginRequest();
    }
}
