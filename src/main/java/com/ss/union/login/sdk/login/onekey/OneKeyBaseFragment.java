/*
 * Drives a one-key phone login screen: on first attach it asks the presenter for the device's
 * masked phone number and keeps the page hidden behind a loading state. Once authorization
 * succeeds, it reveals the page with the carrier title, phone and carrier terms. A tap on the
 * login button runs the presenter's login, and on success posts a form request to the one-key
 * login URL. That HTTP result reaches handleMsg as message code 10 or 11, and handleMsg finishes
 * the flow as login, account switch or guest bind depending on actionType. Subclasses supply the
 * text keys and decide what happens on auth timeout, login failure and early finish, while most
 * steps also report analytics events keyed by actionType.
 */
package com.ss.union.login.sdk.login.onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.network.ApiException;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.login.sdk.api.LoginPresenter;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.fragment.AbsMobileContainerFragment;
import com.ss.union.login.sdk.login.LoginErrorCodes;
import com.ss.union.login.sdk.login.onekey.callback.AuthListener;
import com.ss.union.login.sdk.login.onekey.callback.OneKeyLoginListener;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.report.UserActionReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.realname.RealNameManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录
 */
public abstract class OneKeyBaseFragment extends AbsMobileContainerFragment implements OneKeyContract.View {

    /**
     * Set in bindViews; handleClick compares the clicked view against these fields by identity.
     */
    protected TextView onekeyLoginButton;
    protected TextView otherWayButton;
    /** 获取电话号码成功后，显示运营商协议的view **/
    protected TextView operatorProtocolView;
    /** 获取到电话号码后的运营商结果，并展示到界面 **/
    protected LGCarrierQueryResult carrierQueryResult;
    /** 是否成功获取到手机号 **/
    protected boolean authorized;

    /**
     * Created in onCreate; OneKeyLoginPresenter's constructor also calls setPresenter with itself,
     * so both paths store the same instance.
     */
    protected OneKeyContract.Presenter presenter;

    /**
     * Separates the first onActivityCreated, which starts the phone request, from later calls
     * after the view is recreated.
     */
    private boolean firstLaunch = true;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //用于调用presenter方法
        presenter = new OneKeyLoginPresenter(this);
        // The loading indicator stays up until one of authListener's callbacks hides it.
        showLoading();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //检查界面是否存在，并且去除根布局的父布局
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                // A View can have only one parent, so the cached layout must be detached before
                // the framework adds it to the new container; adding a view that still has a
                // parent throws IllegalStateException.
                parent.removeView(rootLayout);
            }
            // Returning the cached rootLayout keeps its widgets and any carrier info already
            // shown.
            return rootLayout;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called from authListener when the presenter's timer fires before any phone result arrives;
     * loading is already hidden by then.
     */
    protected abstract void onAuthTimeout();

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (firstLaunch) { //页面第一次打开的时候获取手机号
            // The 3000 becomes a postDelayed delay in milliseconds, so the page waits three
            // seconds for the phone number before onAuthTimeout fires.
            presenter.requestPhoneInfo(authListener, 3000);
            // Cleared only after the request is started, so a later onActivityCreated never
            // repeats it.
            firstLaunch = false;
        } else {
            // authorized is true only after onAuthSuccess, so returning to a page that never
            // received a phone number closes it instead of showing an empty screen.
            if (!authorized) {
                //未成功获取手机号时返回
                goBack();
            }
        }
    }

    @Override protected String createContentLayout() {
        return "lg_tt_ss_login_onekey";
    }

    @Override protected final void bindViews() {
        super.bindViews();

        // The findWidget chain registers this fragment as the click listener for both buttons.
        onekeyLoginButton = (TextView) findWidget("btn_lg_onekey_login").withClickListener(this).getView();
        otherWayButton = (TextView) findWidget("btn_lg_otherway_login").withClickListener(this).getView();

        // The page stays hidden until showCarrierInfo makes it visible after a successful phone
        // lookup, so the user never sees empty phone fields.
        rootLayout.setVisibility(View.GONE); //页面整体隐藏
    }

    /**
     * Text keys come from the subclass getters and are resolved through getStringRes, so each
     * carrier variant only supplies resource names.
     */
    @Override protected void initViews() {
        super.initViews();

        //展示运营商标题
        titleView.setText(getStringRes(getOperatorTextKey()));
        //一键登录文案
        onekeyLoginButton.setText(getStringRes(getOneKeyButtonTextKey()));
        //其他方式登录
        otherWayButton.setText(getStringRes(getOtherWayTextKey()));
    }

    /**
     * 获取显示的运营商文案
     */
    protected abstract String getOperatorTextKey();

    /**
     * 获取一键登录按钮文案
     */
    protected abstract String getOneKeyButtonTextKey();

    /**
     * 获取其他方式登录的文案
     */
    protected abstract String getOtherWayTextKey();

    /**
     * 从三方获取成功后，展示所有用户结果
     */
    protected void showCarrierInfo(LGCarrierQueryResult carrierResult) {
        // Stored so the terms-link click can later read the carrier name and terms URL.
        this.carrierQueryResult = carrierResult;

        // These lookups feed only the spacing block below; the texts themselves are set through
        // findWidget.
        View operatorTopView = findView("tv_lg_login_operator");
        TextView phoneView = (TextView) findView("tv_lg_login_phone");
        View onekeyLoginView = findView("btn_lg_onekey_login");
        TextView otherwayView = (TextView) findView("btn_lg_otherway_login");
        View policyView = findView("lg_tt_ss_login_one_key_privacy_container");

        //展示运营商标题
        findWidget("tv_lg_login_operator").setText(carrierResult.getCarrierTitle());
        //展示获取到的手机号码
        findWidget("tv_lg_login_phone").setText(carrierResult.getPhone());
        //展示用户协议
        operatorProtocolView = (TextView) findWidget("tv_lg_login_operator_protocol").setText(carrierResult.getCarrierProtocol()).underline().withClickListener(this).getView();

        // The spacing and font sizes below apply only when the default logo is not shown;
        // otherwise the layout's own values remain.
        if (!AppData.getInstance().isShowDefaultLogo()) {
            //调整各控件的间距与字号
            LinearLayout.LayoutParams logoNamePosParams = (LinearLayout.LayoutParams) operatorTopView.getLayoutParams();
            // The operator title's parent must be a LinearLayout, since its params are cast to
            // LinearLayout.LayoutParams; the other views only need margin params.
            logoNamePosParams.topMargin = DensityUtils.dp2px(getContext(), 18);
            operatorTopView.setLayoutParams(logoNamePosParams);

            MarginLayoutParams phoneParams = (MarginLayoutParams) phoneView.getLayoutParams();
            phoneParams.topMargin = DensityUtils.dp2px(getContext(), 8);
            phoneView.setLayoutParams(phoneParams);
            // Sizes use COMPLEX_UNIT_SP, so they follow the user's font scale setting.
            phoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);

            MarginLayoutParams loginParams = (MarginLayoutParams) onekeyLoginView.getLayoutParams();
            loginParams.topMargin = DensityUtils.dp2px(getContext(), 34);
            onekeyLoginView.setLayoutParams(loginParams);

            MarginLayoutParams otherParams = (MarginLayoutParams) otherwayView.getLayoutParams();
            otherParams.topMargin = DensityUtils.dp2px(getContext(), 16);
            otherwayView.setLayoutParams(otherParams);
            otherwayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Fake bold thickens the drawn text without needing a bold typeface.
            otherwayView.getPaint().setFakeBoldText(true);

            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) policyView.getLayoutParams();
            marginLayoutParams.topMargin = DensityUtils.dp2px(getContext(), 13);
            marginLayoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 26);
            policyView.setLayoutParams(marginLayoutParams);
        }

        // Revealed only here, after the carrier data is filled in, then slid in with the
        // slide_in_right animation looked up by name through ResourceHelper.
        rootLayout.setVisibility(View.VISIBLE);
        //页面动画效果
        Animation anim = AnimationUtils.loadAnimation(getContext(), ResourceHelper.getInstance().getIdentifier("anim", "slide_in_right"));
        rootLayout.startAnimation(anim);
    }

    @Override public void handleClick(View view) {
        super.handleClick(view);

        //触发一键登录
        if (view == onekeyLoginButton) {
            // The one-key button starts the actual login: oneKeyLogin performs the
            // presenter login call, and reportPhoneLoginClick only records the click.
            onOneKeyLoginClick();
            return;
        }

        if (view == otherWayButton) {
            onOtherWayClick();
            return;
        }

        //展示运营商协议
        if (view == operatorProtocolView) {
            // The terms link does nothing until carrier info has been received.
            if (carrierQueryResult != null) {
                String carrier = carrierQueryResult.getCarrier();
                // Maps the carrier to the event value: mobile 1, unicom 2, telecom 3; any other or
                // null carrier keeps the default, so an unknown carrier logs "1".
                int op = 1;
                if (TextUtils.equals(carrier, "mobile")) {
                    op = 1;
                } else if (TextUtils.equals(carrier, "unicom")) {
                    op = 2;
                } else if (TextUtils.equals(carrier, "telecom")) {
                    op = 3;
                }
                logEventWithValue("click_operator_service_terms", "user_click_operator_service_terms", String.valueOf(op));
                openBrowser(carrierQueryResult.getCarrierProtocolUrl(), carrierQueryResult.getCarrierProtocol(), 0);
            }
        }
    }

    protected void onOneKeyLoginClick() {
        oneKeyLogin();
        // Reporting runs right after the login call is started, so the click is recorded
        // regardless of the asynchronous login result.
        reportPhoneLoginClick();
    }

    protected void oneKeyLogin() {
        // Loading stays visible through the presenter login and, on success, through the carrier
        // request; onError or handleMsg hides it.
        showLoading();

        presenter.oneKeyLogin(getActivity(), new OneKeyLoginListener() {
            //一键登录成功
            @Override
            public void onSuccess(com.bytedance.sdk.account.a.d.b data) {
                // A client-side success is reported with error code 0 before the server request
                // starts.
                reportLaunchResult(true, 0);
                // Success here completes only the client step; the user account comes from the
                // follow-up POST in requestCarrierInfo.
                requestCarrierInfo();
            }

            @Override
            public void onError(String code, String msg) {
                hideLoading();

                // The string code is turned into an int by LoginErrorCodes.fromMessage and
                // recorded as launch_error.
                reportLaunchResult(false, LoginErrorCodes.fromMessage(code));

                showLoginFailToast();

                // The subclass hook runs last, after loading is hidden and the toast shown.
                onOneKeyLoginFail(code, msg);
            }
        });
    }


    /**
     * 一键登录失败回调
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    protected abstract void onOneKeyLoginFail(String errorCode, String msg);

    private void showLoginFailToast() {
        String text = getStringRes("lg_login_onekey_fail");
        ToastUtils.show(getContext(), text);
    }

    @Override public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // Tied to onDestroy rather than to view destruction, so a cached rootLayout reused
            // across view recreation still has a live presenter.
            presenter.release();
        }
    }

    @Override protected void onBeforeClose() {
        // 发事件统计关闭
        reportCloseClick();
    }

    private void reportCloseClick() {
        String logTag = "";
        // Each report maps actionType to a scene-specific tag; any other actionType logs the event
        // with an empty tag.
        if (TextUtils.equals(actionType, "action_type_login")) {
            logTag = "login_box_close_window";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            logTag = "guest_binding_close_window";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            logTag = "scene_switch_account_close_window";
        }

        logEvent("click_close_button", logTag);
    }

    private void reportAcquirePhoneResult(boolean success) {
        String logTag = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            logTag = "login_box_acquire_phone_result";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            logTag = "guest_binding_acquire_phone_result";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            logTag = "scene_switch_account_acquire_phone_result";
        }

        // The value is "success" or "fail", while the event name stays acquire_phone in every
        // scene.
        logEventWithValue("acquire_phone", logTag, success ? "success" : "fail");
    }


    private void reportPhoneLoginClick() {
        Map<String, String> params = new HashMap<>();
        params.put("launch_click", "phone_login_click");
        // launch_status is computed for the phone login type in each report in this class.
        params.put("launch_status", UserActionReporter.getLaunchStatus(LoginConfig.LoginType.LOGIN_TYPE_PHONE.getValue()));
        UserActionReporter.reportClick(params);
    }

    private void reportLaunchResult(boolean isSuccess, int errorCode) {
        Map<String, String> params = new HashMap<>();
        if (isSuccess) {
            params.put("launch_result", "client_success");
        } else {
            params.put("launch_result", "client_fail");
        }
        params.put("launch_status", UserActionReporter.getLaunchStatus(LoginConfig.LoginType.LOGIN_TYPE_PHONE.getValue()));
        if (!isSuccess) {
            // launch_error is added only on failure; for example reportLaunchResult(false, 5)
            // sends launch_result client_fail and launch_error "5".
            params.put("launch_error", "" + errorCode);
        }
        UserActionReporter.reportResult(params);
    }

    private void reportOtherLoginClick() {
        //统计「其他方式登录」
        Map<String, String> params = new HashMap<>();
        params.put("launch_click", "other_login_click");
        params.put("launch_status", UserActionReporter.getLaunchStatus(LoginConfig.LoginType.LOGIN_TYPE_PHONE.getValue()));
        UserActionReporter.reportClick(params);
    }

    @Override public void setPresenter(OneKeyContract.Presenter presenter) {
        // Called from the presenter's constructor; it also lets a different presenter be injected.
        this.presenter = presenter;
    }

    /**
     * 点击其他方式登录
     */
    protected void onOtherWayClick() {
        //统计「其他方式登录」
        reportOtherLoginClick();
    }

    /**
     * 获取授权信息，从三方请求一次运营商信息，并展示对应的UI。
     */
    private AuthListener authListener = new AuthListener() {

        // Runs only if the presenter's timer has not fired, because the presenter cancels the
        // timer before calling this.
        @Override public void onAuthSuccess(String maskedPhone, String netType) {
            authorized = true;
            Logger.debug("OneKeyBaseFragment", "authorizeFail,phone:" + maskedPhone + ",netType:" + netType);
            hideLoading();

            // Any netType other than these three logs no certification event.
            if (TextUtils.equals(netType, "mobile")) {
                logEvent("operator_certification", "yidong");
            } else if (TextUtils.equals(netType, "unicom")) {
                logEvent("operator_certification", "liantong");
            } else if (TextUtils.equals(netType, "telecom")) {
                logEvent("operator_certification", "dianxin");
            }
            // The superclass field phoneNumber receives the masked number before the page is
            // shown.
            phoneNumber = maskedPhone;
            showCarrierInfo(LGCarrierQueryResult.parse(maskedPhone, netType));
            reportAcquirePhoneResult(true);
        }

        @Override public void onAuthFail(String code, String msg) {
            authorized = false;
            Logger.debug("OneKeyBaseFragment", "authorizeFail,code:" + code + ",msg:" + msg);
            hideLoading();
            // Failing to get the number ends the flow through the subclass's finishWithResult with
            // the presenter's code and message, for example "10002" when the service was never
            // created.
            finishWithResult(code, msg);
            reportAcquirePhoneResult(false);
        }

        @Override public void onAuthTimeout() {
            authorized = false;
            Logger.debug("OneKeyBaseFragment", "authorizeFail:onTimeout");
            hideLoading();
            // The qualified call reaches the fragment's abstract onAuthTimeout instead of
            // recursing into this listener method of the same name.
            OneKeyBaseFragment.this.onAuthTimeout();
        }
    };

    protected final void requestCarrierInfo() {
        try {
            // Bind scenes send "BIND" and all others "NORMAL"; the login type is always cloud
            // phone here.
            List<FormParam> params = LoginPresenter.buildParamList("action_type_bind".equals(actionType) ? "BIND" : "NORMAL", LoginConfig.LoginType.LOGIN_TYPE_CLOUD_PHONE);
            HttpClient.getInstance().postAsync(LoginAgreementUrls.ONE_KEY_LOGIN_URL, params, new ResultCallback() {
                @Override public void onError(ApiException e) {
                    // Results go to messageHandler as what 11 for errors or 10 for success, and
                    // handleMsg does the UI work on receipt.
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = e;
                    messageHandler.sendMessage(message);
                }

                @Override public void onSuccess(String rawJson) {
                    Message message = Message.obtain();
                    message.what = 10;
                    message.obj = rawJson;
                    messageHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            // An exception while building or posting is printed and swallowed, and no message is
            // sent in that case.
            e.printStackTrace();
        }
    }

    /**
     * 处理消息
     */
    @Override public void handleMsg(Message message) {
        // fragment 已经被销毁
        if (getActivity() == null) {
            // Returns before hideLoading, since there is no activity to finish or to set a result
            // on.
            return;
        }

        final Activity activity = getActivity();
        hideLoading();

        switch (message.what) {
            case 10:
                String rawJson = (String) message.obj;
                User user = null;
                // The user is read from the response's data field; an empty body or unparsable
                // JSON leaves user null, and it is still passed on.
                if (!TextUtils.isEmpty(rawJson)) {
                    try {
                        user = User.parseUser(new JSONObject(rawJson).optJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Each scene logs its own success event and finishes in its own way; an actionType
                // matching none of them only hides loading.
                if ("action_type_switch".equals(actionType)) {
                    EventLogger.logEvent("Light_GAME", "switch_success", LoginConfig.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue());
                    finishWithUser(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    EventLogger.logEventWithValue("Light_GAME", "login_success", LoginConfig.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual");
                    finishWithUser(user, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    EventLogger.logEventWithCodeDuration("Light_GAME", "bind_success", LoginConfig.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), 0, 0);
                    finishVisitorBind(activity, user);
                }
                break;
            case 11:
                ApiException e = (ApiException) message.obj;
                // Bind failures set RESULT_OK with error extras and finish the activity directly,
                // skipping finishWithResult and the debug log below.
                if ("action_type_bind".equals(actionType)) {
                    logBindEvent("bind_fail", e.getErrorCode(), LoginConfig.LoginType.LOGIN_TYPE_CLOUD_PHONE, 6);
                    Intent intent = new Intent();
                    intent.putExtra("error_code", e.getErrorCode());
                    intent.putExtra("error_msg", e.getErrorMessage());
                    intent.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    return;
                } else if ("action_type_switch".equals(actionType)) {
                    EventLogger.logEventWithCodeDuration("Light_GAME", "switch_fail", LoginConfig.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), e.getErrorCode(), 6);
                } else if ("action_type_login".equals(actionType)) {
                    EventLogger.logEventWithDuration("Light_GAME", "login_fail", LoginConfig.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual", e.getErrorCode(), 6);
                }
                // Switch, login and any other actionType end here, with the numeric code passed as
                // a string.
                finishWithResult(String.valueOf(e.getErrorCode()), e.getErrorMessage());
                DebugLog.log("LightGameLog", "handleMsg() login fail, error:" + e.getErrorCode() + ",msg:" + e.getErrorMessage());
                break;
        }
    }

    /**
     * 绑定成功后返回结果
     *
     * @param activity 当前 activity
     * @param user     登录的用户
     */
    protected void finishVisitorBind(Activity activity, User user) {
        Intent intent = new Intent();
        // Success is encoded as error_code 0, and the intent and the bundle carry the same values.
        int errorCode = 0;
        String errorMessage = "成功";

        intent.putExtra("error_code", errorCode);
        intent.putExtra("error_msg", errorMessage);
        intent.putExtra("result_code", "visitor_bind");
        intent.putExtra("success", true);
        intent.putExtra("user", user);
        // The bound user is stored before the real-name check runs.
        AppData.getInstance().updateUser(user, true);

        //如果需要实名的话，就启实名流程。如果不需要实名，直接返回
        Bundle extraData = new Bundle();
        extraData.putString("result_code", "visitor_bind");
        extraData.putInt("error_code", errorCode);
        extraData.putString("error_msg", errorMessage);

        // When checkAfterLogin returns true, this method sets no result and leaves the activity
        // open; extraData is handed to that check instead.
        if (!RealNameManager.getInstance().checkAfterLogin(activity, user, extraData, true)) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * 登录出现错误，提前回调。
     */
    protected abstract void finishWithResult(String result, String failedMsg);
}
