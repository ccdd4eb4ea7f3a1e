/*
 * Runs the phone-number login, account-switch and visitor-bind screens shown inside
 * MobileActivity, and hands the outcome back to that activity. The lifecycle sets things up in
 * order: onCreate builds the message handler and presenter, onViewCreated looks up the shared
 * title-bar views, and onActivityCreated wires the back button. Presenter calls reply through
 * messageHandler into handleMsg. There, message code 10 leads to success handling and code 11 to
 * failure handling, and the payload type and actionType pick the branch. Most paths end in
 * finishWithUser, finishBindSuccess or finishBindFail, which write result extras, may pass through
 * the real-name or nickname pages, and finish the activity. The loading dialog, the captcha dialog
 * and the last keyboard height are state kept across these calls.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.app.AbsFragment;
import com.ss.union.gamecommon.util.DisplayUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.api.LoginPresenter;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.data.AutoLoginEvent;
import com.ss.union.login.sdk.data.BindResult;
import com.ss.union.login.sdk.entity.CaptchaEvent;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.model.LoginFailEvent;
import com.ss.union.login.sdk.entity.LoginStatusEvent;
import com.ss.union.login.sdk.entity.LoginSuccessEvent;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.event.ThemeResolver;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.util.AppInstallChecker;
import com.ss.union.sdk.base.page.navigation.PageNavigator;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.login.sdk.module.user.callback.NickNameResultListener;
import com.ss.union.login.sdk.module.user.util.NickNameDialogChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout and may override onThemeChanged, onEventCode and
 * getKeyboardContainer. Keyboard tracking through onGlobalLayout has no effect while
 * getKeyboardContainer returns null, as it does here.
 */
public abstract class AbsMobileFragment extends AbsFragment implements ViewTreeObserver.OnGlobalLayoutListener,
        MessageHandler.Callback
{
    /**
     * When this is non-empty, finishWithUser strips its spaces, passes it through maskMobile and
     * stores the result in the user's mobile field before returning the user.
     */
    public String phoneNumber;
    /**
     * The handler calls back into handleMsg. It is passed to every presenter request so that the
     * replies come back to this fragment.
     */
    protected MessageHandler messageHandler;
    protected LoginPresenter loginPresenter;
    protected TextView titleView;
    protected View titleBarView;
    protected boolean nightMode;
    View backView;
    protected View topLayout;
    /**
     * Compared against "action_type_bind", "action_type_switch" and "action_type_login". With any
     * other value, including null, a code-10 LoginFailEvent or AutoLoginEvent finishes nothing,
     * and a LoginSuccessEvent takes the login branch rather than bind.
     */
    protected String actionType;
    protected SharedPreferences preferences;
    /**
     * Last height applied by updateKeyboardMargin, starting at 0; the layout is only changed when
     * a different height arrives.
     */
    int keyboardHeight;
    /**
     * Read from the "index" argument, defaulting to 0; onBackClick only navigates when it is
     * greater than 0.
     */
    private int fragmentIndex;
    private View rootView;
    private ProgressDialog progressDialog;
    /**
     * A single captcha dialog is reused while it exists; the field is non-null from showCaptcha
     * until dismissCaptcha.
     */
    private InputCaptchaFragment captchaFragment;
    private boolean initialized = false;

    /**
     * Maps a login type value to an analytics label: the TT value gives TOUTIAO_AUTH, the DY value
     * gives DOUYIN_AUTH and the cloud-phone value gives APP_CLOUD_MOBILE. Any other value, null
     * included, falls through to GUEST because equals is called on the constant.
     */
    public static String getEventLabel(String loginType) {
        String name = "GUEST";
        if (LoginConfig.LoginType.LOGIN_TYPE_TT.getValue().equals(loginType)) {
            name = "TOUTIAO_AUTH";
        }
        else if (LoginConfig.LoginType.LOGIN_TYPE_DY.getValue().equals(loginType)) {
            name = "DOUYIN_AUTH";
        }
        else if (LoginConfig.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue().equals(loginType)) {
            name = "APP_CLOUD_MOBILE";
        }

        return name;
    }

    public static void showResult(Activity activity, int errorCode, String text) {
        showToast(activity, errorCode, text, Gravity.CENTER);
    }

    /**
     * Non-empty text is shown as it is. Otherwise the text is looked up from the error code's
     * string resource and the code is appended, so code 1203 shows as "<resource text>(1203)". The
     * fallback needs a non-null activity.
     */
    public static void showToast(Activity activity, int errorCode, String text, int gravity) {
        if(!TextUtils.isEmpty(text)) {
            ToastUtils.showToast(activity, text, gravity);
        } else {
            String errorMsg = activity.getResources().getString(AppInstallChecker.getErrorStringId(errorCode)) + "(" + errorCode + ")";
            ToastUtils.showToast(activity, errorMsg, gravity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every lifecycle override here catches Throwable and finishes the host activity instead
        // of letting the error propagate.
        try {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            if (args != null) {
                fragmentIndex = args.getInt("index", 0);
            }

            // The handler and presenter are created before any view exists; handleMsg guards
            // against late replies with isActive and a getActivity check.
            preferences = SdkManager.getInstance().getPreferences();
            messageHandler = new MessageHandler(this);
            loginPresenter = new LoginPresenter(getActivity());
        } catch (Throwable th) {
            finishActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            if (view != null) {
                // Views are found by name through ResourceHelper. Any of them may be null when the
                // layout lacks that id, so later code null-checks each one.
                rootView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "root_view"));
                titleBarView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_title_bar"));
                titleView = (TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "title"));
                backView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_back"));
                topLayout = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ll_top"));
            }
        } catch (Throwable th) {
            finishActivity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // Without a back view, no listener is set, and onBackClick is only reachable through
            // subclasses.
            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onBackClick();
                    }
                });
            }
        } catch (Throwable th) {
            finishActivity();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The field starts false, so the first resume in night mode triggers refreshTheme; a
            // change between resumes also re-themes.
            boolean nightMode = AppData.getInstance().isNightMode();
            if (this.nightMode != nightMode) {
                this.nightMode = nightMode;
                refreshTheme();
            }
        } catch (Throwable th) {
            finishActivity();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Reset so that a re-created view is re-themed on its next resume if night mode is on.
            nightMode = false;
            // The dialog is dismissed before the reference is dropped, so the next showLoading
            // builds a fresh dialog for the new view.
            hideLoading();
            progressDialog = null;
            super.onDestroyView();
        } catch (Throwable th) {
            finishActivity();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable th) {
            finishActivity();
        }
    }

    /**
     * Hides the keyboard, then, when fragmentIndex is above 0, asks MobileActivity for the class
     * at that index and shows a new instance of it. Index 0 or an unknown index does nothing.
     * Exceptions are printed and swallowed.
     */
    protected void onBackClick() {
        try {
            hideKeyboard(backView);
            if (fragmentIndex > 0) {
                Class fragmentClass = MobileActivity.getFragmentClass(fragmentIndex);
                if (null != fragmentClass) {
                    showFragment(FragmentArgsBuilder.of(fragmentClass).build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the host is a MobileActivity. The loading dialog is hidden first, then
     * the two-argument showFragment is called, whereas pushFragment uses the one-argument form.
     */
    protected void showFragment(Fragment fragment) {
        if (getActivity() == null || !(getActivity() instanceof MobileActivity)) {
            return;
        }
        hideLoading();
        ((MobileActivity) getActivity()).showFragment(fragment, true);
    }

    /**
     * Lazily creates one dialog per view lifetime that cannot be cancelled by touch or back. The
     * layout and spinner are installed each time it goes from hidden to shown. Any failure is
     * swallowed, so the returned dialog may be null.
     */
    protected ProgressDialog showLoading() {
        try {
            if (progressDialog == null) {
                progressDialog = AppInstallChecker.createLoadingDialog(getActivity(), AppData.getInstance().isNightMode());
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setContentView(ResourceHelper.getInstance().getIdentifier("layout", "lg_base_dialog_loading"));
                View imageView = progressDialog.getWindow().getDecorView()
                        .findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_loading_iv"));
                // Rotates 0 to 359 degrees about the view's centre, one turn per 1000 ms, linear,
                // with a repeat count of -1 so it never stops on its own.
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(-1);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setStartOffset(10);
                imageView.startAnimation(rotateAnimation);
            }
        } catch (Throwable th) {
        }
        return progressDialog;
    }

    protected void hideLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable th) {
        }
    }

    protected void onThemeChanged() {

    }

    /**
     * Each of the three views is optional. ThemeResolver picks the day or night variant of each
     * resource from the nightMode field, and the subclass hook runs last.
     */
    private void refreshTheme() {
        Resources resource = getResources();
        if (rootView != null) {
            rootView.setBackgroundResource(ThemeResolver.resolve(ResourceHelper.getInstance().getIdentifier("color", "login_mask_bg"), nightMode));
        }
        if (titleBarView != null) {
            titleBarView.setBackgroundResource(ThemeResolver.resolve(ResourceHelper.getInstance().getIdentifier("drawable", "bg_titlebar"), nightMode));
        }
        if (titleView != null) {
            titleView.setTextColor(resource.getColor(ThemeResolver.resolve(ResourceHelper.getInstance().getIdentifier("color", "title_text_color"), nightMode)));
        }

        onThemeChanged();
    }

    /**
     * The passed view must be non-null because its window token is read; the method returns early
     * when detached from the activity.
     */
    protected void hideKeyboard(View view) {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void pushFragment(Fragment fragment) {
        if (getActivity() == null || !(getActivity() instanceof MobileActivity)) {
            return;
        }
        ((MobileActivity) getActivity()).showFragment(fragment);
    }

    /**
     * Passes this fragment as the one to show the new fragment over; outside a MobileActivity it
     * does nothing.
     */
    protected void showOverlayFragment(Fragment fragment) {
        if (getActivity() == null || !(getActivity() instanceof MobileActivity)) {
            return;
        }
        ((MobileActivity) getActivity()).showFragmentOver(this, fragment);
    }

    /**
     * Ignores messages when the fragment is inactive, detached or has a null payload. Otherwise
     * the loading dialog is always hidden before dispatching on msg.what and the payload type.
     */
    @Override
    public void handleMsg(Message msg) {
        if (isActive() && msg.obj != null && getActivity() != null) {
            logDebug("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);
            hideLoading();
            switch (msg.what) {
                case 10:
                    if (msg.obj instanceof LoginSuccessEvent) {
                        LoginSuccessEvent successEvent = (LoginSuccessEvent) msg.obj;
                        // In bind mode the phone token binds the current open id to a phone
                        // account; otherwise it logs in with that token. Both replies come back
                        // through messageHandler.
                        if ("action_type_bind".equals(actionType)) {
                            logDebug("handleMsg() visitorBind");
                            loginPresenter.bindAccount(messageHandler, LoginConfig.LoginType.LOGIN_TYPE_PHONE,
                                    AppData.getInstance().getOpenId(), successEvent.token);
                        } else {
                            loginPresenter.login(messageHandler, successEvent.token, LoginConfig.LoginType.LOGIN_TYPE_PHONE);
                            DebugLog.logPrompt();
                        }
                    } else if (msg.obj instanceof LoginFailEvent) {
                        // In this branch the payload supplies a user and login type, and it
                        // finishes the activity as a successful switch or login; for other action
                        // types nothing happens.
                        LoginFailEvent loginResult = (LoginFailEvent) msg.obj;
                        if ("action_type_switch".equals(actionType)) {
                            logSwitchSuccess(loginResult.loginType);
                            finishWithUser(loginResult.user, "switch_account");
                        } else if ("action_type_login".equals(actionType)) {
                            logLoginSuccess(loginResult.loginType);
                            finishWithUser(loginResult.user, "login");
                        }
                    } else if(msg.obj instanceof AutoLoginEvent) {
                        // Logged as a manual success first, then finished with the event's user
                        // according to actionType.
                        AutoLoginEvent successEvent = (AutoLoginEvent) msg.obj;
                        logManualSuccess();

                        if ("action_type_switch".equals(actionType)) {
                            finishWithUser(successEvent.user, "switch_account");
                        } else if ("action_type_login".equals(actionType)) {
                            finishWithUser(successEvent.user, "login");
                        }
                        logDebug("handleMsg() auto login suc");
                    } else if(msg.obj instanceof CaptchaEvent) {
                        // A captcha reply only refreshes a dialog that is already open, with an
                        // empty message; with no dialog it is dropped.
                        if(captchaFragment != null) {
                            CaptchaEvent event = (CaptchaEvent) msg.obj;
                            captchaFragment.refreshCaptcha(event.captchaUrl, "");
                        }
                    } else if (msg.obj instanceof BindResult) {
                        finishBindSuccess(0, "", (BindResult) msg.obj);
                    }

                    break;
                case 11:
                    if (msg.obj instanceof LoginStatusEvent) {
                        LoginStatusEvent statusEvent = (LoginStatusEvent) msg.obj;
                        // Only successful status events act, and a needed captcha takes priority
                        // over verification.
                        if(statusEvent.isSuccess()) {
                            if (statusEvent.needCaptcha()) {
                                showCaptcha(statusEvent);
                            } else if (statusEvent.needVerify()) {
                                handleConfig(statusEvent);
                            }
                        }
                    } else if (msg.obj instanceof LoginFailEvent) {
                        LoginFailEvent failEvent = (LoginFailEvent) msg.obj;

                        if ("action_type_switch".equals(actionType)) {
                            logSwitchFail(failEvent);
                        } else if ("action_type_login".equals(actionType)) {
                            logLoginFail(failEvent);
                        }

                        // The error toast is shown whatever the actionType, after the matching
                        // failure event has been logged.
                        showLoginError(failEvent.errorCode, failEvent.errorMessage);
                        DebugLog.log("LightGameLog", "handleMsg() login fail, error:"
                                + failEvent.errorCode + ",msg:" + failEvent.errorMessage);
                    } else if(msg.obj instanceof AutoLoginEvent) {
                        AutoLoginEvent failEvent = (AutoLoginEvent) msg.obj;
                        // This failure is always logged as switch_fail with duration 6 and the
                        // event's log id, and the user is sent to SwitchAccountFragment.
                        EventLogger.logEventWithLogId("Light_GAME", "switch_fail",
                                "APP_CLOUD_MOBILE", "manual",
                                failEvent.errorCode, 6L, failEvent.logId);
                        showLoginError(failEvent.errorCode, failEvent.errorMessage);
                        showFragment(FragmentArgsBuilder.of(SwitchAccountFragment.class).build());
                    } else if (msg.obj instanceof BindResult) {
                        BindResult result = (BindResult) msg.obj;
                        finishBindFail(result.errorCode, result.errorMessage, result.loginType);
                    }
                    break;

            }
        }
    }

    /**
     * Uses fixed labels: GUEST for login and APP_CLOUD_MOBILE for switch; other action types log
     * nothing.
     */
    private void logManualSuccess() {
        if ("action_type_login".equals(actionType)) {
            EventLogger.logEventWithValue("Light_GAME",
                    "login_success",
                    "GUEST", "manual");
        } else if ("action_type_switch".equals(actionType)) {
            EventLogger.logEventWithValue("Light_GAME",
                    "switch_success",
                    "APP_CLOUD_MOBILE", "manual");
        }
    }

    private void logLoginSuccess(LoginConfig.LoginType loginType) {
        EventLogger.logEventWithValue("Light_GAME",
                "login_success",
                loginType.getValue(), "manual");
    }

    /**
     * Expects a non-null loginType, because its value is read directly.
     */
    void logLoginFail(LoginFailEvent failEvent) {
        LoginConfig.LoginType loginType = failEvent.loginType;
        int errorCode = failEvent.errorCode;
        EventLogger.logEventWithDuration("Light_GAME",
                "login_fail",
                loginType.getValue(), "manual",
                errorCode, 6L);
    }

    void logSwitchFail(LoginFailEvent failEvent) {
        LoginConfig.LoginType
                loginType = failEvent.loginType;
        int errorCode = failEvent.errorCode;
        EventLogger.logEventWithCodeDuration("Light_GAME",
                "switch_fail",
                loginType.getValue(), errorCode, 6L);
    }

    void logSwitchSuccess(LoginConfig.LoginType loginType) {
        EventLogger.logEvent("Light_GAME",
                "switch_success",
                loginType.getValue());
    }

    /**
     * Builds a result Intent with the result code, error code 0 and the user, and saves the user
     * to AppData. A validated adult goes straight to the nickname check. Anyone else is offered to
     * RealNameManager with a Bundle of the same codes, and only when that check returns false does
     * the nickname check run here. Nothing happens if the activity is gone or finishing.
     */
    protected void finishWithUser(User user, String resultCode) {
        Activity activity = getActivity();
        if(activity != null && !activity.isFinishing()){
            Intent data = new Intent();
            data.putExtra("result_code", resultCode);
            data.putExtra("error_code", 0);
            if (!StringUtils.isEmpty(phoneNumber)) {
                user.mobile = maskMobile(phoneNumber.replace(" ", ""));
            }
            data.putExtra("user", user);

            AppData.getInstance().updateUser(user, true);

            if (user.is_identify_validated && user.is_adult) {
                finishWithNickNameCheck(activity, data, user, resultCode);
            } else {
                Bundle b = new Bundle();
                b.putString("result_code", resultCode);
                b.putInt("error_code", 0);

                if(!RealNameManager.getInstance().checkAfterLogin(activity, user, b, true)) {
                    finishWithNickNameCheck(activity, data, user, resultCode);
                }
            }
        }
    }

    private void finishWithNickNameCheck(final Activity activity, final Intent data, User user,
            String resultCode) {
        // When a nickname is still needed, the result is set and the activity finished only inside
        // onResult, and the page content is hidden meanwhile. Otherwise both happen at once.
        if (NickNameDialogChecker.needShowNickNameDialog(user)) {
            PageNavigator.showNickNamePage(activity, NickNameDialogChecker.toNickNamePageType(resultCode), new NickNameResultListener() {
                @Override
                public void onResult() {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            });
            hideContent();
        } else {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    // Hides part of the phone number; the original value is kept if masking fails.
    private String maskMobile(String mobile) {
        try {
            return mobile.replaceAll("", "$1****$2");
        } catch (Exception e) {
            return mobile;
        }
    }

    /**
     * Logs bind_fail with duration 6 and still returns RESULT_OK. The failure shows only through
     * the error_code and error_msg extras and through "success" being absent.
     */
    protected void finishBindFail(int errorCode, String errorMsg, LoginConfig.LoginType loginType){
        Activity activity = getActivity();
        if(null == activity || activity.isFinishing()){
            return;
        }
        logBindEvent("bind_fail", errorCode,
                loginType, 6L);
        Intent data = new Intent();
        putResultExtras(data, errorCode , errorMsg);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Logs bind_success with duration 0 and adds success=true and the user. Like login, it
     * finishes here only when RealNameManager's check returns false.
     */
    protected void finishBindSuccess(int errorCode, String errorMsg, BindResult result){
        Activity activity = getActivity();
        if(null == activity || activity.isFinishing()){
            return;
        }
        logBindEvent("bind_success", errorCode,
                result.loginType, 0L);
        Intent data = new Intent();
        putResultExtras(data, errorCode , errorMsg);
        data.putExtra("success", true);
        data.putExtra("user", result.user);

        AppData.getInstance().updateUser(result.user, true);
        Bundle b = new Bundle();
        b.putString("result_code", "visitor_bind");
        b.putInt("error_code", 0);
        b.putString("error_msg", errorMsg);
        if(!RealNameManager.getInstance().checkAfterLogin(activity, result.user, b, true)) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * A null login type skips logging entirely.
     */
    protected void logBindEvent(String event, int code, LoginConfig.LoginType loginType, long duration) {
        if(loginType == null){
            return;
        }
        EventLogger.logEventWithCodeDuration("Light_GAME",
                event,
                loginType.getValue(), code,
                duration);
    }

    /**
     * Every bind result, success or failure, carries "visitor_bind" as its result code.
     */
    private void putResultExtras(Intent data, int code, String msg){
        data.putExtra("error_code", code);
        data.putExtra("error_msg", msg);
        data.putExtra("result_code", "visitor_bind");
    }

    /**
     * A non-empty errorMsg is returned unchanged. Otherwise codes 1201 to 1206 each get their own
     * assignment, and any other code returns errorMsg as it was passed.
     */
    protected String mapErrorMessage(int errorCode, String errorMsg) {
        if (!StringUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }

        switch (errorCode) {
            case 1201:
                errorMsg = "";
                break;
            case 1202:
                errorMsg = "";
                break;
            case 1203:
                errorMsg = "";
                break;
            case 1204:
                errorMsg = "";
                break;
            case 1205:
                errorMsg = "";
                break;
            case 1206:
                errorMsg = "";
                break;
            default:
                break;
        }
        return errorMsg;
    }

    public void showLoginError(int errorCode, String text) {
        showResult(getActivity(), errorCode, text);
    }

    /**
     * The URL, title and index go to BrowserFragment as arguments; because it goes through
     * pushFragment, nothing happens outside MobileActivity.
     */
    protected void openBrowser(String url, String title, int index) {
        Bundle b = new Bundle();
        b.putString("extra_url", url);
        b.putString("extra_title", title);
        b.putInt("index", index);
        BrowserFragment browserFragment = new BrowserFragment();
        browserFragment.setArguments(b);
        pushFragment(browserFragment);
    }

    /**
     * The dialog is built once with two callbacks. Submit forwards the code to onEventCode and
     * then closes the dialog. Refresh asks the presenter for a new captcha, whose CaptchaEvent
     * reply reaches handleMsg code 10. A later call reuses the dialog with the new URL and
     * message. It is shown only if no fragment tagged "captcha" is attached, which avoids stacking
     * duplicates.
     */
    private void showCaptcha(final LoginConfig config) {
        DebugLog.logCaptchaShown();
        if (captchaFragment == null) {
            captchaFragment = InputCaptchaFragment.newInstance(config.captchaUrl, config.scenario, new InputCaptchaFragment.CaptchaCallback() {
                @Override
                public void onSubmit(String captcha, int scenario) {
                    onEventCode(captcha, scenario);
                    dismissCaptcha();
                }

                @Override
                public void onRefresh() {
                    loginPresenter.requestCaptcha(messageHandler, config.scenario);
                }
            });
        } else {
            captchaFragment.refreshCaptcha(config.captchaUrl, config.captchaMessage);
        }
        if(getActivity().getSupportFragmentManager().findFragmentByTag("captcha") == null) {
            captchaFragment.show(getActivity().getSupportFragmentManager(), "captcha");
        }
    }

    protected void dismissCaptcha() {
        // Clearing the field makes the next showCaptcha build a fresh dialog with fresh callbacks.
        if(captchaFragment != null) {
            captchaFragment.dismiss();
            captchaFragment = null;
        }
    }

    /**
     * Hook for the submitted captcha code and scenario; it does nothing here.
     */
    protected void onEventCode(String code, int scenario) {

    }

    // The part of the window hidden below the visible frame is taken as the keyboard height.
    @Override
    public void onGlobalLayout() {
        if (getActivity() == null) {
            return;
        }
        Rect r = new Rect();
        View decorView = getActivity().getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        int screenHeight = decorView.getRootView().getHeight();
        // For example, a root height of 1920 with a visible frame ending at 1200 gives 720; with
        // the keyboard closed the difference is roughly the system bar height.
        int heightDiff = screenHeight - r.bottom;
        updateKeyboardMargin(heightDiff, getKeyboardContainer());
    }

    /**
     * Returning null disables keyboard margin handling; subclasses return the view to lift above
     * the keyboard.
     */
    protected ViewGroup getKeyboardContainer() {
        return null;
    }

    protected void updateKeyboardMargin(int keyboardHeight, ViewGroup keyboardContainer) {
        if(keyboardContainer == null) {
            return;
        }
        try {
            // The height is stored before the layout params are cast. If the params are not
            // MarginLayoutParams, the exception is swallowed and the same height is not retried.
            if (this.keyboardHeight != keyboardHeight) {
                this.keyboardHeight = keyboardHeight;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) keyboardContainer.getLayoutParams();
                // The new bottom margin comes from DisplayUtils for this height; the other three
                // margins are kept.
                int bottomInset = DisplayUtils.getBottomInset(getActivity(), this.keyboardHeight);
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomInset);

                keyboardContainer.setLayoutParams(params);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Maps actionType to a numeric code: bind gives 3 and switch gives 2, while login, an unknown
     * value, null or empty all give 1.
     */
    int getActionCode() {
        int actionCode;
        if(StringUtils.isEmpty(actionType)) {
            actionCode = 1;
        } else {
            switch (actionType) {
                case "action_type_bind":
                    actionCode = 3;
                    break;
                case "action_type_switch":
                    actionCode = 2;
                    break;
                case "action_type_login":
                default:
                    actionCode = 1;
                    break;
            }
        }
        return actionCode;
    }

    /**
     * The label is chosen per recognised actionType; for null, empty or unknown values it stays as
     * initialised.
     */
    String getActionLabel() {
        String label = "";
        if(!StringUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "action_type_bind":
                    label = "";
                    break;
                case "action_type_login":
                    label = "";
                    break;
                case "action_type_switch":
                    label = "";
                    break;
                default:
                    break;
            }
        }
        return label;
    }

    public void logDebug(String msg) {
        DebugLog.log("LightGameLog", "fun_account 帐号", msg);
    }

    /**
     * Reads a JSON string from the "third_party_scope" preference and scans its same-named array.
     * It returns true only when both "video.create" and "user_info" are present, stopping as soon
     * as both are found. For example, ["user_info","video.create"] gives true and ["user_info"]
     * gives false. A missing, empty or unparsable value gives false.
     */
    protected boolean hasRequiredScopes(){
        String thirdPartyScope = SdkManager.getInstance().getPreferences().getString("third_party_scope", "");
        if (!TextUtils.isEmpty(thirdPartyScope)) {
            try {
                JSONObject json = new JSONObject(thirdPartyScope);
                JSONArray scopes = json.optJSONArray("third_party_scope");
                if (scopes != null && scopes.length() > 0) {
                    boolean isUserScope = false;
                    boolean isVideoScopeOk = false;
                    for (int i = 0; i < scopes.length(); i++) {
                        String scope = scopes.optString(i);
                        if ("video.create".equals(scope)) {
                            isVideoScopeOk = true;
                        }
                        if ("user_info".equals(scope)) {
                            isUserScope = true;
                        }
                        if (isUserScope && isVideoScopeOk) {
                            break;
                        }
                    }
                    return isUserScope && isVideoScopeOk;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Finishes the host activity if attached and swallows any error, so the lifecycle catch blocks
     * cannot throw again.
     */
    private void finishActivity() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Throwable th) {
        }
    }

    private void handleConfig(LoginConfig config) {
    }

    /**
     * Sets the activity's content view to GONE, and is called while the nickname page is shown. It
     * is skipped when the activity is gone or finishing, or has no window.
     */
    protected void hideContent() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View contentView = window.getDecorView().findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }
}
