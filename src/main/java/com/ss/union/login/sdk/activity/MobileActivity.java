/*
 * Hosts the SDK's login, account switch, visitor bind, real-name, anti-addiction, payment,
 * announcement, browser, screen-record and video-preview screens in one activity, choosing the
 * fragment from the integer flow type stored under BUNDLE_FLOW_TYPE in the launching intent. The
 * static start helpers build that intent through ActivityFinisher.ActivityStarter, adding the flow
 * type and the extras the chosen fragment reads. initViews and onNewIntent both route through
 * dispatchFlow, which hands each new fragment to showFragment. showFragment fills the
 * fragment_container view, and onBackPressed finishes the activity once the back stack is empty.
 * The current intent's flow type also picks the transition animations used by fragment
 * transactions and by finish.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.event.ActivityFinisher;
import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.fragment.AnnouncementFragment;
import com.ss.union.login.sdk.fragment.AntiAddiFragment;
import com.ss.union.login.sdk.fragment.BrowserFragment;
import com.ss.union.login.sdk.fragment.LGLoginBySmsCodeFragment;
import com.ss.union.login.sdk.fragment.LGPayFragment;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.fragment.LoginSelectFragment;
import com.ss.union.login.sdk.fragment.SwitchAccountFragment;
import com.ss.union.login.sdk.fragment.SwitchSmsLoginFragment;
import com.ss.union.login.sdk.fragment.SwitchUserWarningFragment;
import com.ss.union.login.sdk.fragment.VisitorBindFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyBindFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyLoginFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeySwitchFragment;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.activity.BaseActivity;
import com.ss.union.sdk.video.fragment.HiQVideoPreviewFragment;
import com.ss.union.sdk.video.fragment.VideoPreviewFragment;
import com.ss.union.sdk.videoshare.fragment.ScreenRecordFragment;
import com.ss.union.vapp.VBindAccountActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MobileActivity extends BaseActivity {
    public static final String TAG = "MobileActivity";

    /**
     * Intent extra keys read by dispatchFlow and written by the start helpers;
     * VideoPreviewActivity reuses BUNDLE_FLOW_TYPE, BUNDLE_SHARE_TYPE, BUNDLE_PATH and BUNDLE_HQ,
     * so renaming a value changes both activities.
     */
    public static final String BUNDLE_HQ = "hq_video";
    public static final String BUNDLE_SHARE_TYPE = "type";
    public static final String BUNDLE_PATH = "path";
    public static final String BUNDLE_FLOW_TYPE = "flow_type";
    public static final String BUNDLE_CONIFG_CHANGE = "config_change";
    public static final String BUNDLE_CAPTCHA_DATA = "captcha_data";
    public static final String BUNDLE_CAPTCHA_SCENARIO = "captcha_scenario";
    public static final String BUNDLE_PATHS = "paths";
    public static final String BUNDLE_ANNOUNCE_KEY = "announces";
    public static final String KEY_IS_BG_TRANSPARENT = "bg_transparent";

    public static final String ACTIVITY_RESULT_USER_FEEDBACK = "activity_result_user_feedback";
    public static final String ACTIVITY_RESULT_PRIVACY_POLICY_AGREE = "activity_result_privacy_policy_agree";
    public static final String ACTIVITY_RESULT_REQUEST_PERMISSION = "activity_result_request_permission";//权限的标识
    public static final String ACTIVITY_RESULT_ACTION_CODE = "result_code";
    public static final String ACTIVITY_RESULT_MESSAGE = "result_msg";
    public static final String ACTIVITY_RESULT_ERROR_CODE = "error_code";
    public static final String ACTIVITY_RESULT_ERROR_MSG = "error_msg";
    public static final String ACTIVITY_RESULT_CODE_VISITOR_BIND = "visitor_bind";
    public static final String ACTIVITY_RESULT_CODE_LOGIN = "login";
    public static final String ACTIVITY_RESULT_CODE_PAY = "result_pay";
    public static final String ACTIVITY_RESULT_CODE_RL_AUTHENTICATION = "authentication";
    public static final String ACTIVITY_RESULT_CODE_SWITCH_ACCOUNT = "switch_account";
    public static final String ACTIVITY_RESULT_CODE_GUEST_CREATE_FIAL_REAL_NAME_SUC = "guest_fail_real_name_suc";
    //抖音分享唯一标识
    public static final String ACTIVITY_RESULT_CODE_DOUYIN_SUCCESS = "dy_share_success";
    public static final String ACTIVITY_RESULT_CODE_DOUYIN_FAILE = "dy_share_fail";

    /**
     * Only results carrying this request code are acted on by handleActivityResult; every other
     * request code is logged and ignored.
     */
    public static final int REQUEST_CODE_START_V_APP = 10232;
    public static final String FRAGMENT_KEY_USER_FEEDBACK_CONTENT = "user_feedback_content";
    public static final String FRAGMENT_KEY_USER_FEEDBACK_TYPE = "user_feedback_type";
    public static final String FRAGMENT_KEY_USER = "user";
    public static final String FRAGMENT_KEY_SUCCESS = "success";
    public static final String FRAGMENT_KEY_CURRENT_TIME = "current_time";
    public static final String FRAGMENT_KEY_RETRY_TIME = "retry_time";
    public static final String FRAGMENT_KEY_AREA = "area";
    public static final String FRAGMENT_KEY_MOBILE = "mobile";
    public static final String FRAGMENT_KEY_FROM_INDEX = "index";
    public static final String FRAGMENT_ACTION_TYPE_LOGIN = "action_type_login";
    public static final String FRAGMENT_ACTION_TYPE_BIND = "action_type_bind";
    public static final String FRAGMENT_ACTION_TYPE_SWITCH = "action_type_switch";
    public static final String FRAGMENT_KEY_ACTION_TYPE = "action_type";
    /**
     * Indices that getFragmentClass maps to fragment classes. They are numbered separately from
     * the FLOW_ constants, so the same number can mean different things in each, e.g. 9 is
     * ANTI_ADDI_FRAGMENT_INDEX here but FLOW_LOGIN below.
     */
    public static final int LOGIN_SELECT_FRAGMENT_INDEX = 1;
    public static final int SMS_CODE_LOGIN_FRAGMENT_INDEX = 3;
    public static final int SMS_CODE_FRAGMENT_INDEX = 4;
    public static final int SWITCH_ACCOUNT_FRAGMENT_INDEX = 5;
    public static final int WARNING_FRAGMENT_INDEX = 6;
    public static final int VISITOR_BIND_FRAGMENT_INDEX = 7;
    public static final int SWITCH_ACCOUNT_SMS_SWITCH_FRAGMENT_INDEX = 8;

    public static final int BROWSER_FRAGMENT_INDEX = 2;

    /**
     * Flow types stored under BUNDLE_FLOW_TYPE and switched on by dispatchFlow. A missing extra
     * defaults to FLOW_LOGIN (9), which has no case there, so such an intent makes the activity
     * finish at once with RESULT_OK.
     */
    public static final int FLOW_LOGIN_SELECT_CODE = 10; //登录入口
    public static final int FLOW_LOGIN_SWITCH_ACCOUNT = 11; // 切换账号
    public static final int FLOW_VISITOR_BIND_ACCOUNT = 12; // 游客登陆绑定
    public static final int FLOW_ANNOUNCE_CODE = 13; // 系统公告

    public static final int FLOW_QUICK_LOGIN_CODE = 14; //快速登录入口
    public static final int FLOW_SCREEN_RECORD = 15; //录屏
    public static final int FLOW_VIDEO_PREVIEW = 16; //视频预览
    public static final int FLOW_REAL_NAME = 17; //实名认证
    public static final int FLOW_ANTI_ADDI = 18; //防沉迷
    public static final int FLOW_MV_PREVIEW = 20; //MV预览
    public static final int FLOW_PAY = 19; //收银台
    public static final int FLOW_PRIVACY_POLICY = 21;
    public static final int FLOW_PERMISSION_REQUEST = 22; //权限请求
    public static final int FLOW_LOGIN = 9; //登陆
    public static final int FLOW_USER_FEEDBACK = 23; //问题反馈标识
    public static final int FLOW_BROWSER = 20;
    public static final int FLOW_LOGIN_REAL_NAME_PAGE = 24; //单独实名页面


    public static final int ANTI_ADDI_FRAGMENT_INDEX = 9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Resizes the window when the soft keyboard opens so that focused input fields in the
        // hosted fragments stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置透明背景
        boolean isBackgroundTransparent = getIntent().getBooleanExtra(KEY_IS_BG_TRANSPARENT, false);
        // Only startFlowTransparent sets this extra, and startScreenRecord is the only caller
        // shown, so other flows keep the theme's window background.
        if (isBackgroundTransparent) {
            getWindow().setBackgroundDrawableResource(ResourceHelper.getInstance()
                    .getIdentifier("color", "transparent"));
        }

        // The default FLOW_LOGIN reaches the default branch of dispatchFlow and closes the
        // activity.
        int flowType = getIntent().getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN);
        //控制显示fragment
        // A recreated activity keeps the fragments it restored
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            dispatchFlow(getIntent(), flowType);
        }
    }

    /**
     * Handles a start request that reaches an already running instance, so the new flow's fragment
     * is pushed on top of the current one instead of replacing the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because beginFragmentTransaction and finish read the flow type
        // from getIntent; without it they would still use the first intent's flow.
        setIntent(intent);
        int flowType = intent.getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN);
        //控制显示fragment
        dispatchFlow(intent, flowType);
        Logger.debug(TAG, "inittype:");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a non-null result for REQUEST_CODE_START_V_APP is processed. With resultCode 0, a
     * non-empty v_bind_msg wins and is only toasted. Otherwise both v_bind_token and v_nick_name
     * must be non-empty before VBindAccountActivity is started. Any other resultCode just toasts
     * the message if one is present.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult：" + requestCode + ":" + resultCode + ",data:" + data);
        if(requestCode == REQUEST_CODE_START_V_APP){
            if(null == data){
                return;
            }
            if(resultCode == 0){
                String token = data.getStringExtra("v_bind_token");
                String nickname = data.getStringExtra("v_nick_name");
                String msg = data.getStringExtra("v_bind_msg");
                if(!TextUtils.isEmpty(msg)){
                    ToastUtils.show(this, msg);
                    return;
                }

                if(TextUtils.isEmpty(token) || TextUtils.isEmpty(nickname)){
                    ToastUtils.show(this, "参数错误");
                    return;
                }

                // A failure to start the bind screen is printed and swallowed, so the activity
                // stays on its current fragment.
                try {
                    VBindAccountActivity.start(this, token, nickname, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                String msg = data.getStringExtra("v_bind_msg");
                if(!TextUtils.isEmpty(msg)){
                    ToastUtils.show(this, msg);
                }
            }
        }
    }


    /**
     * Builds one fragment per flow type from the intent's extras and shows it. FLOW_VIDEO_PREVIEW
     * with a share type other than 1 or 2 shows nothing, leaving the container empty. Unknown flow
     * types finish the activity with RESULT_OK.
     */
    private void dispatchFlow(Intent intent, int flowType) {
        switch (flowType) {
            case MobileActivity.FLOW_LOGIN_REAL_NAME_PAGE:
                showFragment(LgLoginRealNameSelectFragment.newInstance(intent.getExtras()));
                break;
            case MobileActivity.FLOW_PAY:
                // These four extras are written under the same keys by startCashDeskPay, so the
                // keys must change in both places together.
                String h5Url = intent.getStringExtra("cash_desk_h5_url");
                String orderNo = intent.getStringExtra("order_no");
                String refer = intent.getStringExtra("refer");
                String payTitle = intent.getStringExtra("pay_title");
                showFragment(LGPayFragment.newInstance(h5Url, orderNo, refer, payTitle));
                break;
            case MobileActivity.FLOW_QUICK_LOGIN_CODE:
                showFragment(new LGLoginBySmsCodeFragment());
                break;
            case MobileActivity.FLOW_ANNOUNCE_CODE: //系统公告
                // The list comes from startAnnouncement via BUNDLE_ANNOUNCE_KEY; it is null if the
                // intent was started without it.
                ArrayList<AnnounceInfo> announces = intent.getParcelableArrayListExtra(MobileActivity.BUNDLE_ANNOUNCE_KEY);
                showFragment(AnnouncementFragment.newInstance(announces, 0));
                break;
            case FLOW_SCREEN_RECORD:
                showFragment(new ScreenRecordFragment());
                break;
            case FLOW_VIDEO_PREVIEW:
                if(null != intent) {
                    int type = intent.getIntExtra(BUNDLE_SHARE_TYPE, 0);
                    switch (type){
                        case 1:
                            showFragment(VideoPreviewFragment.newInstance(intent.getStringExtra(BUNDLE_PATH), type));
                            break;
                        case 2:
                            showFragment(HiQVideoPreviewFragment.newInstance(type, (GameSDKOption.VideoShareConfig) intent.getParcelableExtra(BUNDLE_HQ)));
                            break;
                        default:
                            break;
                    }
                }
                break;
            case MobileActivity.FLOW_ANTI_ADDI:
                // Every extra is copied into the fragment's arguments, including BUNDLE_FLOW_TYPE
                // and the "type" value put by startAntiAddi.
                showFragment(FragmentArgsBuilder.of(AntiAddiFragment.class)
                        .putAll(intent.getExtras())
                        .build());
                break;
            case FLOW_REAL_NAME: //实名
                // Unlike the neighbouring cases this one tolerates a null intent and passes null
                // extras on to the fragment factory.
                Bundle extras = intent != null ? intent.getExtras() : null;
                showFragment(LGRealNameAuthFragment.newInstance(extras));
                break;
            case FLOW_VISITOR_BIND_ACCOUNT:
                // getExtras can be null; the whole bundle, flow type included, becomes the bind
                // fragment's arguments.
                Bundle b = intent.getExtras();
                showFragment(FragmentUtils.withArguments(OneKeyBindFragment.newInstance(), b));
                break;
            case FLOW_LOGIN_SWITCH_ACCOUNT:
                openSwitchAccount();
                break;
            case FLOW_USER_FEEDBACK:
                break;
            case FLOW_LOGIN_SELECT_CODE:
                showFragment(OneKeyLoginFragment.newInstance());
                break;
            case FLOW_BROWSER:
                // BrowserFragment receives the extra_url, extra_title, extra_hide_title_layout
                // and, from startBrowser only, extra_micro_main_page values as arguments.
                showFragment(FragmentArgsBuilder.of(BrowserFragment.class)
                        .putAll(intent.getExtras())
                        .build());
                break;
            default:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Reads the guest flag from the shared AppData singleton, so the result reflects the account
     * state at the moment of the call.
     */
    private boolean isGuest() {
        return AppData.getInstance().isGuest();
    }

    /**
     * A guest account first sees SwitchUserWarningFragment, tagged with the switch action type so
     * that the fragment knows which action to continue. A signed-in user goes straight to
     * OneKeySwitchFragment.
     */
    private void openSwitchAccount() {
        if (isGuest()) {
            showFragment(FragmentArgsBuilder.of(SwitchUserWarningFragment.class)
                    .put(FRAGMENT_KEY_ACTION_TYPE, FRAGMENT_ACTION_TYPE_SWITCH)
                    .build());
        } else {
            showFragment(OneKeySwitchFragment.newInstance());
        }
    }

    @Override
    public int getLayoutId() {
        // The layout is resolved by name at runtime through ResourceHelper; it must contain a view
        // named fragment_container, which every transaction in this class targets.
        return ResourceHelper.getInstance().getIdentifier("layout", "lg_mobile_activity");
    }


    /**
     * Fragments get the first chance to consume back. If none does and the back stack is empty,
     * the first fragment is on screen, so the activity closes with RESULT_OK; otherwise the top
     * entry is popped.
     */
    @Override
    public void onBackPressed() {
        if (!FragmentCallbacks.handleBackPressed(this)) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(RESULT_OK);
                ActivityFinisher.finishActivity(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * 显示fragment
     * @param fragment
     */
    public void showFragment(Fragment fragment) {
        // Always takes the normal path, so the fragment is added and never swapped for a pop.
        showFragment(fragment, false);
    }

    /**
     * @param fragment
     * @param uniqueBackStack true 且回退栈非空时只弹出栈顶
     */
    public void showFragment(Fragment fragment, boolean uniqueBackStack) {
        // The first fragment replaces the container without a back stack entry, so back from it
        // closes the activity; later ones are pushed. With uniqueBackStack true and at least one
        // entry, the top entry is popped and the given fragment is not shown. For example, with
        // one entry the previous screen returns. Each fragment is tagged with its simple class
        // name.
        if(null != getSupportFragmentManager().getFragments()
                && !getSupportFragmentManager().getFragments().isEmpty()) {
            if(uniqueBackStack && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                popBackStack();
            }else{
                beginFragmentTransaction()
                        .replace(ResourceHelper.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        }else{
            beginFragmentTransaction()
                    .replace(ResourceHelper.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Hides the current fragment instead of replacing it, so its views and state survive
     * underneath. Back reverses the transaction, removing toFragment and showing fragment again;
     * the simple class name serves as both tag and back stack name.
     */
    public void showFragmentOver(Fragment fragment, Fragment toFragment) {
        String name = toFragment.getClass().getSimpleName();
        beginFragmentTransaction()
                .hide(fragment)
                .add(ResourceHelper.getInstance().getIdentifier("id", "fragment_container"), toFragment, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }


    private FragmentTransaction beginFragmentTransaction() {
        // Flow type is read from the current intent, the one delivered last through onNewIntent;
        // feedback flows get no slide animations.
        if (FLOW_USER_FEEDBACK == getIntent().getIntExtra(BUNDLE_FLOW_TYPE, MobileActivity.FLOW_LOGIN)) {
            return getSupportFragmentManager().beginTransaction();
        } else {
            // The four animations are enter, exit, pop-enter and pop-exit, so a pushed screen
            // slides in from the right and a popped screen slides back out to the right.
            return getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(ResourceHelper.getInstance().getIdentifier("anim", "slide_in_right"), ResourceHelper.getInstance().getIdentifier("anim", "slide_out_left"), ResourceHelper.getInstance().getIdentifier("anim", "slide_in_left"), ResourceHelper.getInstance().getIdentifier("anim", "slide_out_right"));
        }
    }


    /**
     * popBackStack
     */
    public void popBackStack() {
        // FragmentManager.popBackStack is asynchronous: the pop runs on the next pass of the main
        // thread, not before this method returns.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Hides the keyboard and then overrides the exit transition. overridePendingTransition must
     * follow super.finish to replace the animation for this finish.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable ignored) {
            // 没有焦点 View 时忽略
        }
        // Feedback flows close with no animation, matching their animation-free fragment
        // transactions; every other flow slides out to the right.
        if (FLOW_USER_FEEDBACK == getIntent().getIntExtra(BUNDLE_FLOW_TYPE, MobileActivity.FLOW_LOGIN)) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(0, ResourceHelper.getInstance().getIdentifier("anim", "slide_out_right"));
        }
    }


    /**
     * The intent carries only the flow type, which dispatchFlow maps to OneKeyLoginFragment.
     */
    public static void startOneKeyLogin(Activity activity, int requestCode) {
        //展示fragment startActivityForResult
        startFlow(activity, requestCode, MobileActivity.FLOW_LOGIN_SELECT_CODE);
    }

    /**
     * dispatchFlow sends this flow to openSwitchAccount, which picks a screen from the guest
     * state.
     */
    public static void startOneKeySwitch(Activity activity, int requestCode) {
        startFlow(activity, requestCode, MobileActivity.FLOW_LOGIN_SWITCH_ACCOUNT);
    }


    /**
     * Starts the visitor bind flow with only the flow type, so OneKeyBindFragment receives just
     * that extra as its arguments.
     */
    public static void startVisitorBind(Activity activity, int requestCode) {
        //展示fragment startActivityForResult
        ActivityFinisher
                .ActivityStarter
                .fromActivity(activity)
                .setTargetClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_VISITOR_BIND_ACCOUNT)
                .setRequestCode(requestCode)
                .start();
    }

    /**
     * 录屏
     */
    public static void startScreenRecord(Activity activity,int requestCode) {
        //展示fragment startActivityForResult
        startFlowTransparent(activity, requestCode, FLOW_SCREEN_RECORD, true);
    }

    /**
     * @param context
     * @param requestCode
     * @param fromSDKLogin
     * @param config
     * @param showCloseBtn
     * @param realNameType 实名的类型
     */
    public static void startRealName(Context context, int requestCode, User user, boolean fromSDKLogin,
                                     Bundle config, boolean showCloseBtn, int realNameType) {
        // An Activity context goes through fromActivity; any other context uses fromContext.
        ActivityFinisher.ActivityStarter activityStarter;
        if (context instanceof Activity) {
            activityStarter = ActivityFinisher.ActivityStarter.fromActivity((Activity) context);
        } else {
            activityStarter = ActivityFinisher.ActivityStarter.fromContext(context);
        }
        // The fixed extras are set first and config is merged after them at putAll, so a config
        // entry under the same key, BUNDLE_FLOW_TYPE included, comes later than the fixed value.
        activityStarter
                .setTargetClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_REAL_NAME)
                .putParcelable(FRAGMENT_KEY_USER, user)
                .putBoolean("key_real_name_show_close_btn", showCloseBtn)
                .putBoolean("from_login", fromSDKLogin)
                .putInt("real_name_type", realNameType)
                .setRequestCode(requestCode);
        activityStarter.putAll(config);

        // When the select page applies, the assembled extras are forwarded to startRealNameSelect,
        // which sets its own flow type and request code, FLOW_LOGIN_REAL_NAME_PAGE, so requestCode
        // is not used on that path.
        if(shouldShowRealName(realNameType)){
            startRealNameSelect(context, activityStarter.getExtras());
        }else{
            activityStarter.start();
        }
    }

    /**
     * True only when both groups hold: the user is a guest or the type is 103, and the type is 108
     * or an anti-addiction code. For example, a non-guest with type 108 gets false, because 108 is
     * not 103.
     */
    public static boolean shouldShowRealName(int realNameType) {
        return (AppData.getInstance().isGuest() || realNameType == 103) &&
                (108 == realNameType || LGRealNameAuthFragment.isAntiAddictionCode(realNameType));
    }


    /**
     * 打开单独实名页面
     * @param context
     */
    public static void startRealNameSelect(Context context, Bundle config) {
        // An Activity context is also registered with SdkManager before launch; any other context
        // is launched through fromContext without that registration.
        ActivityFinisher.ActivityStarter activityStarter;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activityStarter = ActivityFinisher.ActivityStarter.fromActivity(activity);
            SdkManager.getInstance().setActivity(activity);
        } else {
            activityStarter = ActivityFinisher.ActivityStarter.fromContext(context);
        }
        // putAll runs before putInt, so the flow type set here replaces any BUNDLE_FLOW_TYPE
        // carried in config, such as the FLOW_REAL_NAME value forwarded by startRealName.
        activityStarter
                .setTargetClass(MobileActivity.class)
                .putAll(config)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_LOGIN_REAL_NAME_PAGE)
                .setRequestCode(FLOW_LOGIN_REAL_NAME_PAGE);
        activityStarter.start();
    }

    /**
     * 防沉迷
     */
    public static void startAntiAddi(Context context, int type) {
        // Always launches through fromContext, even when given an Activity, with FLOW_ANTI_ADDI as
        // the request code; the "type" extra reaches AntiAddiFragment along with every other
        // extra.
        ActivityFinisher
                .ActivityStarter
                .fromContext(context)
                .setTargetClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_ANTI_ADDI)
                .putInt("type", type)
                .setRequestCode(FLOW_ANTI_ADDI)
                .start();
    }

    /**
     * @param context
     * @param redirect_url 实际页面url
     */
    public static void startValidateUrl(Context context,String redirect_url) {
        // The redirect target is percent-encoded so that its own "?" and "&" stay inside a single
        // redirect_url query value; the full validate address is passed both as the page URL and
        // as the micro main page.
        String validateUrl = "https://u.sdk-host.example/uapp/front/validate?redirect_url=" + URLEncoder.encode(redirect_url);
        startBrowser(context, validateUrl, "", true, validateUrl);
    }



    /**
     * @param context
     * @param url
     * @param title
     * @param hidden
     */
    private static void startBrowser(Context context, String url, String title, boolean hidden, String microMainPage) {
        // No request code is set, so nothing here asks the caller to receive a result.
        ActivityFinisher
                .ActivityStarter
                .fromContext(context)
                .setTargetClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_BROWSER)
                .putString("extra_url", url)
                .putString("extra_title", title)
                .putBoolean("extra_hide_title_layout", hidden)
                .putString("extra_micro_main_page", microMainPage)
                .start();
    }

    /**
     * @param context
     * @param url
     * @param title
     * @param hidden
     */
    public static void startBrowserUrl(Context context, String url, String title, boolean hidden) {
        // Same launch as startBrowser but without extra_micro_main_page, so BrowserFragment gets
        // no value under that key.
        ActivityFinisher
            .ActivityStarter
            .fromContext(context)
            .setTargetClass(MobileActivity.class)
            .putInt(BUNDLE_FLOW_TYPE, FLOW_BROWSER)
            .putString("extra_url", url)
            .putString("extra_title", title)
            .putBoolean("extra_hide_title_layout", hidden)
            .start();
    }

    /**
     * The title is fixed, and FLOW_PAY doubles as the request code, so the caller's
     * onActivityResult sees 19.
     */
    public static void startCashDeskPay(Activity activity, String h5Url, String orderNo, String refer) {
        ActivityFinisher
                .ActivityStarter
                .fromActivity(activity)
                .setTargetClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_PAY)
                .putString("cash_desk_h5_url", h5Url)
                .putString("order_no", orderNo)
                .putString("refer", refer)
                .putString("pay_title", "收银台")
                .setRequestCode(FLOW_PAY)
                .start();
    }

    /**
     * Shared launcher for flows that need only the flow type and a request code.
     */
    private static void startFlow(Activity activity, int requestCode, int flowType) {
        ActivityFinisher
                .ActivityStarter
                .fromActivity(activity)
                .setTargetClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, flowType)
                .setRequestCode(requestCode)
                .start();
    }

    /**
     * Adds KEY_IS_BG_TRANSPARENT so that initViews makes the window background transparent.
     */
    private static void startFlowTransparent(Activity activity, int requestCode, int flowType, boolean isScreenRecordTrans) {
        ActivityFinisher
                .ActivityStarter
                .fromActivity(activity)
                .setTargetClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, flowType)
                .putBoolean(KEY_IS_BG_TRANSPARENT, isScreenRecordTrans)
                .setRequestCode(requestCode)
                .start();
    }

    /**
     * The list travels as a parcelable ArrayList under BUNDLE_ANNOUNCE_KEY, which the
     * FLOW_ANNOUNCE_CODE case of dispatchFlow reads back.
     */
    private static void startFlowWithAnnouncements(Context context, int requestCode, int flowType, ArrayList<AnnounceInfo> announceInfoList) {
        ActivityFinisher
                .ActivityStarter
                .fromContext(context)
                .setTargetClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, flowType)
                .putParcelableArrayList(BUNDLE_ANNOUNCE_KEY, announceInfoList)
                .setRequestCode(requestCode)
                .start();
    }

    public static void startAnnouncement(Context context, int requestCode, ArrayList<AnnounceInfo> list) {
        startFlowWithAnnouncements(context, requestCode, FLOW_ANNOUNCE_CODE, list);
    }
    /**
     * Maps a FRAGMENT_INDEX constant to its fragment class. Indices 1, 3, 5, 7 and 8 are mapped;
     * any other value, including BROWSER 2, SMS_CODE 4, WARNING 6 and ANTI_ADDI 9, returns null,
     * which callers must handle.
     */
    public static Class<? extends AbsMobileFragment> getFragmentClass(int flow) {
        Class<? extends AbsMobileFragment> clazz = null;
        switch (flow) {
            case LOGIN_SELECT_FRAGMENT_INDEX:
                clazz = LoginSelectFragment.class;
                break;
            case SMS_CODE_LOGIN_FRAGMENT_INDEX:
                clazz = LGLoginBySmsCodeFragment.class;
                break;
            case SWITCH_ACCOUNT_FRAGMENT_INDEX:
                clazz = SwitchAccountFragment.class;
                break;
            case VISITOR_BIND_FRAGMENT_INDEX:
                clazz = VisitorBindFragment.class;
                break;
            case SWITCH_ACCOUNT_SMS_SWITCH_FRAGMENT_INDEX:
                clazz = SwitchSmsLoginFragment.class;
                break;
        }
        return clazz;
    }
}
