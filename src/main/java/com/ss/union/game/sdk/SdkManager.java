/*
 * Singleton SDK core that starts remote setup once the device ID arrives, then runs login, account
 * switch, visitor bind, payment, video share and feedback flows for the game. Most flows store the
 * caller's activity in activityRef and a callback in a field, open an SDK screen, and finish in
 * onActivityResult, which dispatches on the intent's "result_code" extra. Background work reports
 * back through the MessageHandler. Its handleMsg dispatches on message codes: -1000 and -1001 for
 * waiting on the device ID, 10 and 11 for login results, -1002 for a created order and -1003 for
 * the pay-support answer. init must run before getInstance, and a mode-one login made before
 * onIdLoad waits on the handler until initDone is set.
 */
package com.ss.union.game.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.app.AppManager;
import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.gamecommon.network.ApiException;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.PackageUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.ThreadUtils;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.gamecommon.util.VideoUtils;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.login.sdk.api.LoginPresenter;
import com.ss.union.login.sdk.callback.LGGlobalLoginCallback;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.login.sdk.callback.LGPaySupportCallback;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.login.sdk.data.AccountLoginResultData;
import com.ss.union.login.sdk.data.AutoLoginEvent;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.login.LoginErrorHelper;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.LoginSession;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.callback.NickNameResultListener;
import com.ss.union.login.sdk.module.user.util.NickNameDialogChecker;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.BaseSdk;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.base.page.navigation.PageNavigator;
import com.ss.union.sdk.base.core.InitTasks;
import com.ss.union.sdk.base.toast.MessageDispatcher;
import com.ss.union.sdk.base.toast.TaskDispatcher;
import com.ss.union.sdk.common.data.CrossPromotionStore;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.debug.DebugSwitch;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.fragment.PermissionFragment;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;
import com.ss.union.sdk.videoshare.cache.VideoCache;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGHighQualityVideoShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.views.SplashToast;
import com.ss.union.vapp.VAppUtils;
import com.ss.union.vapp.buoy.BuoyConfig;
import com.ss.union.vapp.buoy.FloatBall;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login, pay and share state lives in instance fields, so a new call of the same kind overwrites
 * the stored activity and callback of any earlier call that has not finished.
 */
public class SdkManager extends BaseSdk implements MessageHandler.Callback {
    /**
     * Built with this class as its callback, so every message sent or posted to it ends up in
     * handleMsg on the handler's thread. It is also passed to LoginPresenter and to
     * CreateOrderTask.
     */
    private MessageHandler handler = new MessageHandler(this);
    @SuppressLint("CI_StaticFieldLeak")
    private static SdkManager instance;

    /**
     * Set by login and cleared by onLoginSuccess when a global callback exists and the user is
     * non-null, and by any login failure.
     */
    private boolean loginPending;
    /**
     * 已收到设备 ID 回调
     */
    private volatile boolean initDone = false;
    /**
     * Time of the last accepted call. login, switchAccount and bindVisitorAccount share it, so a
     * bind made within a second of a login is rejected as well.
     */
    private long lastClickTime = 0;
    /**
     * The activity of the most recent flow. Each entry point replaces it and result handlers read
     * it. It stays null until some flow or setActivity sets it, and onActivityResult calls get()
     * on it without a null check.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Copied from RealNameManager in onAuthResult and cleared there again in the same call.
     */
    private LGRealNameAuthCallback realNameAuthCallback;
    /**
     * Set only in the -1002 branch of handleMsg once an order exists, then read and cleared by
     * onPayResult.
     */
    private LGPayCallback payCallback;
    /**
     * Set by shareHighQualityVideo and cleared by whichever type 2 result arrives first: the
     * share-fail intent, or the server answer to the upload.
     */
    private LGHighQualityVideoShareCallback highQualityShareCallback;
    /**
     * Set by shareDouyinVideo. It is cleared by onShareFail or by a type 1 result intent, but is
     * left in place when the share is handed straight to LGSDK.douYinShare.
     */
    private LGDouYinShareCallback douyinShareCallback;
    /**
     * Kept with douyinShareCallback until a type 1 result intent clears both.
     */
    private LGDouYinShareDTO douyinShareDto;

    /**
     * prefs comes from BaseSdk, so it is ready by the time the config holder is initialised with
     * it.
     */
    protected SdkManager(Context context, LGConfig config) {
        super(context, config);
        initGameConfig(context, prefs);
    }

    /**
     * The instance is created only on the first call. updateConfig and applyConfig run on every
     * call, so calling init again swaps in the new config without rebuilding the instance.
     */
    public static void init(Context context, LGConfig config) {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager(context, config);
                }
            }
        }
        instance.updateConfig(context, config);
        instance.applyConfig(config);
        DebugLog.initDebug();
    }

    /**
     * Throws IllegalArgumentException until init has run at least once.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("GameSdk not init");
        }
        return instance;
    }

    private void initGameConfig(Context context, SharedPreferences prefs) {
        SdkConfigHolder.init(context, prefs);
    }

    /**
     * Posts with no form parameters and hands the raw response to CrossPromotion.parse. A network
     * failure, or an exception while building or sending the request, is only logged.
     */
    private void queryCrossPromotion() {
        DebugLog.log("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo()");
        UrlBuilder builder = new UrlBuilder(LoginAgreementUrls.CROSS_PROMOTION);

        try {
            HttpClient.getInstance().postAsync(builder.toString(), null, new ResultCallback() {
                @Override
                public void onError(ApiException error) {
                    DebugLog.log("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onFailure: " + error.getMessage());
                }
                @Override
                public void onSuccess(String response) {
                    DebugLog.log("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onResponse: " + response + " currentThread -" + Thread.currentThread().getName());
                    CrossPromotion.parse(response);
                }
            });
        } catch (Exception e) {
            DebugLog.logError("LightGameLog", "fun_cross_promotion 交叉推广","getCrossPromotionInfo() Exception: " + e.getMessage());
        }
    }

    @Override
    protected AppData createAppData(int mode) {
        return new AppData(this, mode);
    }

    /**
     * Reports device capacity and applies the server's feature switches. RAM is sent in MiB, so
     * 4294967296 bytes becomes 4096, and the CPU value is divided by 1000, so 2000000 becomes
     * 2000. If building the request throws, the catch below only logs, and onInitSuccess is not
     * reached from here.
     */
    private void checkConfig() {
        try {
            UrlBuilder builder = new UrlBuilder(LoginAgreementUrls.CHECK_CONFIG);

            int cpuFreq = VideoCache.getCpuFreq() / 1000;
            long ram = VideoCache.getRamBytes(getContext()) / (1024 * 1024);

            List<FormParam> params = new ArrayList<>();
            params.add(new FormParam("sup_record_screen", "1"));
            params.add(new FormParam("ram_mem", "" + ram));
            params.add(new FormParam("cpu_freq", "" + cpuFreq));
            params.add(new FormParam("appID", getAppId()));
            String url = builder.toString();
            DebugLog.log("LightGameLog", "checkConfig(),cpu:" + cpuFreq + ",ram:" + ram);
            EventLogger.logEventMap("smart_edit", "request", null);
            HttpClient.getInstance().postAsync(url, params, new ResultCallback() {
                @Override
                public void onError(ApiException error) {
                    // On a failed request the device real-name check and the anti-addiction report
                    // still start, with whatever settings are already stored, before init is
                    // declared done.
                    DebugLog.log("LightGameLog", "checkConfig: onFailure()"+ error.getMessage());
                    RealNameManager.getInstance().startDeviceRealNameCheck();
                    AntiAddictionReporter.report();
                    onInitSuccess();
                }

                @Override
                public void onSuccess(String response) {
                    DebugLog.log("LightGameLog", "checkConfig onResponse:" + response);
                    GameSDKOption option = new GameSDKOption();
                    option.parseOption(response);
                    // The status code and the whole option set are stored whatever the status.
                    // Only status 0 applies the record-screen, editing, splash and popup settings
                    // and starts the device real-name check.
                    SdkConfigHolder.getInstance().setStatusCode(option.statusCode);

                    SdkConfigHolder.getInstance().save(option);

                    if (option.statusCode == 0) {
                        SdkConfigHolder.getInstance().setRecordScreenEnabled(option.recordScreenEnabled);
                        SdkConfigHolder.getInstance().setRecordScreenCode(option.recordScreenCode);
                        SdkConfigHolder.getInstance().setRecordScreenMessage(option.recordScreenMessage);

                        handleVideoConfig(option.editingConfig);
                        handleSplashAd(option.splashAdConfig);
                        SdkConfigHolder.getInstance().setAccountShowIdentifyPopup(option.accountShowIdentifyPopup);
                        SdkConfigHolder.getInstance().setAccountIdentifyPopupClosable(option.accountIdentifyPopupClosable);
                        SdkConfigHolder.getInstance().setDeviceShowIdentifyPopup(option.deviceShowIdentifyPopup);
                        SdkConfigHolder.getInstance().setDeviceIdentifyPopupClosable(option.deviceIdentifyPopupClosable);
                        SdkConfigHolder.getInstance().setAccountIgnoreTimeProhibitionForVerified(option.accountIgnoreTimeProhibitionForVerified);
                        SdkConfigHolder.getInstance().setAccountIgnoreTimeProhibition(option.accountIgnoreTimeProhibition);
                        SdkConfigHolder.getInstance().setDeviceIgnoreTimeProhibitionForVerified(option.deviceIgnoreTimeProhibitionForVerified);
                        SdkConfigHolder.getInstance().setDeviceIgnoreTimeProhibition(option.deviceIgnoreTimeProhibition);
                        //检查实名认证
                        RealNameManager.getInstance().startDeviceRealNameCheck();
                        AntiAddictionReporter.report();
                    }
                    // Runs for a non-zero status too, so init completes even when the server
                    // declines the config.
                    onInitSuccess();
                }
            });
        } catch (Exception e) {
            DebugLog.log("LightGameLog", "checkConfig:" + e.getMessage());
        }
    }

    /**
     * Asks for announcements, drops the ones filterAnnounces rejects and opens a single
     * announcement screen for all that remain. A JSON error is only logged.
     */
    private void queryAnnounce() {
        try {
            DebugLog.log("LightGameLog", "queryAnnounce() start");
            UrlBuilder builder = new UrlBuilder(LoginAgreementUrls.ANNOUNCE);
            HttpClient.getInstance().postAsync(builder.toString(), null, new ResultCallback() {

                @Override
                public void onError(ApiException error) {
                    DebugLog.log("LightGameLog", "HttpException:" + error.getMessage());
                }

                @Override
                public void onSuccess(String response) {
                    DebugLog.log("LightGameLog", "queryAnnounce() response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        ArrayList<AnnounceInfo> announceInfos = AnnounceInfo.parseAnnounceInfo(jsonObject.getJSONObject("data"));
                        //过滤已经提示的内容
                        announceInfos = filterAnnounces(announceInfos);

                        DebugLog.log("LightGameLog", "announceInfos size:" + announceInfos.size());
                        if (announceInfos.size() > 0) {
                            MobileActivity.startAnnouncement(getContext(), 13, announceInfos);
                        }
                    } catch (JSONException e) {
                        DebugLog.log("LightGameLog", "JSONException:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.log("LightGameLog", "queryAnnounce() Exception:" + e.getMessage());
        }
    }

    /**
     * Keeps an announcement that was never shown (stored time zero or less). For one shown before,
     * rate 2 never repeats, rate 1 repeats once the last showing is not from today, and any other
     * rate repeats after two hours. For example, with a last showing at 10:00, a check at 11:30
     * drops it (90 minutes) and a check at 12:01 keeps it. An update-version announcement is
     * dropped without write-storage permission. This method only reads show times.
     */
    private ArrayList<AnnounceInfo> filterAnnounces(ArrayList<AnnounceInfo> list) {
        // An empty input is returned as the same list. Otherwise the result is always a new list.
        if (list.isEmpty()) return list;
        ArrayList<AnnounceInfo> result = new ArrayList<>();
        for (AnnounceInfo announceInfo : list) {
            CrossPromotionStore store = CrossPromotionStore.getInstance(getContext());
            long lastShowTime = store.getShowTime(announceInfo.id + "");

            boolean permission = DensityUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            DebugLog.log("LightGameLog", "filterAnnouncesWithRate(), id:" + announceInfo.id + ",rate:" + announceInfo.rate + ",type:" + announceInfo.type + ",showTime:" + lastShowTime + ",permission:" + permission + "now time" + System.currentTimeMillis());
            if (!permission && announceInfo.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.value) {
                continue;
            }
            if (lastShowTime <= 0) {
                result.add(announceInfo);
            } else {
                long current = System.currentTimeMillis();
                switch (announceInfo.rate) {
                    case 2:
                        break;
                    case 1:
                        // DateUtils.isToday compares in the device's local time zone, so a showing
                        // at 23:50 counts as yesterday ten minutes later.
                        if (!DateUtils.isToday(lastShowTime)) {
                            result.add(announceInfo);
                        }
                        break;
                    default:
                        if (current - lastShowTime > 7200000L) { //消息设置为隔两小时提示一次
                            result.add(announceInfo);
                        }
                }
            }
        }

        return result;
    }

    /**
     * Compares the server config and the stored config by their JSON text and writes only when
     * they differ, so an unchanged config causes no write. getEditingConfig must return an object,
     * because its toJson is called directly.
     */
    private void handleVideoConfig(GameSDKOption.EditingConfig config) {
        GameSDKOption.EditingConfig presetValue = SdkConfigHolder.getInstance().getEditingConfig();
        DebugLog.log("LightGameLog", "get local config:" + presetValue.toJson().toString());
        DebugLog.log("LightGameLog", "handleVideoConfig() set local config:" + config.toJson().toString());
        if (!config.toJson().toString().equals(presetValue.toJson().toString())) {
            SdkConfigHolder.getInstance().saveEditingConfig(config.toJson().toString());
        }
    }

    /**
     * Stores the splash config only when it exists, is in the experiment and a device ID is known.
     * The ad group is reported only in that case too.
     */
    private void handleSplashAd(GameSDKOption.SplashAdConfig config) {
        if (config == null || !config.isInExperiment() || TextUtils.isEmpty(AppLog.getDid())) {
            return;
        }
        SdkConfigHolder.getInstance().saveSplashConfig(config.getConfigString());

        EventLogger.logEventWithValue("Light_GAME", "Splash_ads", "group", config.getAdGroup().toString());
    }

    /**
     * Only the first callback does any work. Later callbacks find initDone set and return, so the
     * setup requests below are sent once per instance.
     */
    @Override
    public void onIdLoad(String s) {
        DebugLog.log("LightGameLog","onIdLoad: 回调函数--"+s+" flag ="+initDone+Thread.currentThread().getName());
        if (!initDone) {
            // The base class handles the ID before initDone becomes true, so a login woken by the
            // message below sees the finished state.
            super.onIdLoad(s);
            initDone = true;
            // -1001 wakes a login that was waiting for the device ID. handleMsg ignores it when no
            // login is pending.
            handler.sendEmptyMessage(-1001);
            queryCrossPromotion();
            queryAnnounce();
            refreshGameConfig();
            // checkConfig always ends in onInitSuccess when the request is sent, whether it
            // succeeds or fails.
            checkConfig();
        }
    }

    /**
     * Fetches game config with fixed arguments. Its result is handled inside SdkConfigHolder, not
     * here.
     */
    private void refreshGameConfig() {
        SdkConfigHolder.getInstance().fetchGameConfig(false,0,"");

    }

    public boolean isLoginPending() {
        return loginPending;
    }

    /**
     * Checks run in order, and the first one to fail answers the callback. The payload check
     * answers with 103, the login check with 101, and the required-value check with 105, naming
     * the first empty value among app ID, user ID, token and device ID. For example, a known app
     * ID with an empty open ID gives "user_id". When activity or callback is null, none of these
     * checks return early, and the order request is still sent.
     */
    void createOrder(Activity activity, String out_order_payload, LGPayCallback callback) {
        EventLogger.logEvent("Light_GAME", "create_order", "call_server_create_order");
        // checkPayParams returns true only after it has already answered the callback, so
        // returning here never leaves the caller without an answer.
        if (checkPayParams(activity, out_order_payload, callback)) return;
        if (!AppData.getInstance().isLoggedIn() && activity != null && callback != null) {
            EventLogger.logEventWithErrorCode("Light_GAME", "create_order_result", "client_create_order_result", "fail", 101);
            callback.onPayResult(101, "无法支付，请登录后再调用支付");
            return;
        }
        String appId = SdkManager.getInstance().getAppId();
        String userId = AppData.getInstance().getOpenId();
        String token = AppData.getInstance().getToken();
        String bdDid = AppLog.getDid();
        String emptyField = null;
        if (TextUtils.isEmpty(appId)) {
            emptyField = "app_id";
        } else if (TextUtils.isEmpty(userId)) {
            emptyField = "user_id";
        } else if (TextUtils.isEmpty(token)) {
            emptyField = "token";
        } else if (TextUtils.isEmpty(bdDid)) {
            emptyField = "device_id";
        }
        if (!TextUtils.isEmpty(emptyField)) {
            String errorTips = String.format("创建订单参数 %s 获取失败,请稍后重试.", emptyField);
            if (activity != null && callback != null) {
                EventLogger.logEventWithErrorCode("Light_GAME", "create_order_result", "client_create_order_result", "fail", 105);
                callback.onPayResult(105, errorTips);
                return;
            }
        }
        // The payload goes in as the task's only parameter, and requestCreateOrder reads it as
        // params[0].
        ThreadUtils.execute(new CreateOrderTask(activity, callback, handler, appId, userId, token, bdDid), new String[]{out_order_payload});
    }

    /**
     * Holds the activity and handler weakly, so a long request cannot keep a finished activity
     * alive, and the callback strongly, so an inline callback still hears the result.
     */
    static final class CreateOrderTask extends AsyncTask<String, Void, String> {
        final WeakReference<Activity> activityRef;
        final LGPayCallback callback;
        final WeakReference<MessageHandler> handlerRef;
        final String appId;
        final String userId;
        final String token;
        final String bdDid;

        /**
         * The identity values are captured now, so a logout while the request is running does not
         * change what is sent.
         */
        CreateOrderTask(Activity activity, LGPayCallback callback, MessageHandler handler, String appId, String userId, String token, String bdDid) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
            this.handlerRef = new WeakReference<>(handler);
            this.appId = appId;
            this.userId = userId;
            this.token = token;
            this.bdDid = bdDid;
        }

        // 请求创建订单接口, 失败时返回 null
        protected String requestCreateOrder(String... params) {
            UrlBuilder builder = new UrlBuilder(LoginAgreementUrls.CREATE_ORDER);
            ArrayList<FormParam> formParams = new ArrayList<>();
            formParams.add(new FormParam("app_id", appId));
            formParams.add(new FormParam("user_id", userId));
            formParams.add(new FormParam("token", token));
            formParams.add(new FormParam("bd_did", bdDid));
            formParams.add(new FormParam("external_order_payload", params[0]));
            String url = builder.toString();
            String responseBody = null;
            try {
                responseBody = HttpClient.getInstance().post(url, formParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestCreateOrder(params);
        }

        @Override
        protected void onPostExecute(String responseBody) {
            onCreateOrderResult(responseBody);
        }

        /**
         * Runs on the main thread through onPostExecute. A cancelled task answers nothing. A
         * success needs message "success" and a non-empty cash_desk_h5_url in data. The order then
         * reaches the handler as a PayPage under code -1002, but only if the activity and the
         * handler are both still alive. If either is gone, the callback gets no answer.
         */
        protected void onCreateOrderResult(String responseBody) {
            super.onPostExecute(responseBody);
            if (isCancelled()) {
                return;
            }
            if (TextUtils.isEmpty(responseBody)) {
                String errorTips = "创建订单接口请求失败,未获取到请求结果";
                EventLogger.logEventWithDuration("Light_GAME", "create_order_result", "client_create_order_result", "fail",
                        106, 0);
                deliverPayResult(106, errorTips);

            } else {
                if (SdkManager.getInstance().isDebugMode()) {
                    Log.e("GameSDK", "onPostExecute: response ==" + responseBody);
                }
                try {
                    JSONObject result = new JSONObject(responseBody);
                    String status = result.optString("message");
                    JSONObject data = result.optJSONObject("data");
                    // On failure, a data object overrides both defaults. If it lacks error_msg,
                    // the tip becomes the empty string, and a missing error_code keeps 106.
                    if (!"success".equals(status)) {
                        String errTips = "创建订单接口请求失败,未获取到失败信息!";
                        //失败打点上报
                        int errorCode = 106;
                        if (data != null) {
                            errTips = data.optString("error_msg");
                            errorCode = data.optInt("error_code", 106);
                        }
                        EventLogger.logEventWithDuration("Light_GAME", "create_order_result", "client_create_order_result", "fail",
                                errorCode, 1);
                        deliverPayResult(errorCode, errTips);
                    } else {
                        // If message is "success" but data is missing, these calls throw. The
                        // Throwable handler below then reports it as 106 with the exception text.
                        String cash_desk_h5_url = data.optString("cash_desk_h5_url");
                        String order_no = data.optString("order_no");
                        String wx_refer=data.optString("wx_refer");
                        if (TextUtils.isEmpty(cash_desk_h5_url)) {
                            String errTips = "创建订单接口:获取支付 cash_desk_h5_url == null";
                            //失败打点上报
                            EventLogger.logEventWithDuration("Light_GAME", "create_order_result", "client_create_order_result",
                                    "fail", 106, 2);
                            deliverPayResult(106, errTips);
                        } else {
                            Activity activity = activityRef.get();
                            if (activity != null) {
                                if (SdkManager.getInstance().isDebugMode()) {
                                    Log.e("GameSDK", "onPostExecute: cash_desk_h5_url=" + cash_desk_h5_url);
                                }
                                PayPage page = new PayPage(activityRef.get(), callback, cash_desk_h5_url);
                                page.orderNo = order_no;
                                page.wxRefer=wx_refer;
                                if (handlerRef.get() != null) {
                                    Message.obtain(handlerRef.get(), -1002, page).sendToTarget();
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    String errTips = "创建订单接口:解析响应结果异常---" + e.getMessage();
                    //失败打点上报
                    EventLogger.logEventWithDuration("Light_GAME", "create_order_result", "client_create_order_result", "fail",
                            106, 3);
                    deliverPayResult(106, errTips);
                }
            }
        }

        /**
         * Returns whether the callback was reached. The result is dropped when the activity has
         * been collected.
         */
        private boolean deliverPayResult(int errCode, String errTips) {
            Activity activity = activityRef.get();
            LGPayCallback callback = this.callback;
            if (activity != null && callback != null) {
                callback.onPayResult(errCode, errTips);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Carries a created order from CreateOrderTask to the handler. orderNo and wxRefer are filled
     * in after construction, and the activity is held weakly for the same reason as in the task.
     */
    static final class PayPage {
        String orderNo;
        String wxRefer;
        final WeakReference<Activity> activityRef;
        final LGPayCallback callback;
        final String cashDeskUrl;

        PayPage(Activity activity, LGPayCallback callback, String cashDeskUrl) {
            activityRef = new WeakReference<>(activity);
            this.callback = callback;
            this.cashDeskUrl = cashDeskUrl;
        }
    }

    /**
     * Pairs the raw response with its callback so the -1003 branch of handleMsg can parse it on
     * the handler thread.
     */
    static final class SupportResult {
        LGPaySupportCallback callback;
        String responseBody;
    }

    /**
     * callback must be non-null, because the not-logged-in case calls it directly with 101. The
     * request runs on a new plain thread, and the amount is sent as the decimal text of the long.
     * Parsing and the final answer happen in handleMsg under -1003.
     */
    void queryPaySupport(Context context, long amount, LGPaySupportCallback callback) {
        if (!AppData.getInstance().isLoggedIn()) {
            callback.onResponse(101, "当前未登录，不可支付，请先登录.");
            return;
        }
        AppData appData = AppData.getInstance();
        String appId = getAppId();
        String userId = appData.getOpenId();
        String bdDid = AppLog.getDid();
        String packageName = context.getPackageName();
        String token = appData.getToken();
        final UrlBuilder urlBuilder = new UrlBuilder(LoginAgreementUrls.PAY_SUPPORT);
        final List<FormParam> formParams = new ArrayList<>(6);
        formParams.add(new FormParam("app_id", appId));
        formParams.add(new FormParam("package", packageName));
        formParams.add(new FormParam("user_id", userId));
        formParams.add(new FormParam("bd_did", bdDid));
        formParams.add(new FormParam("token", token));
        formParams.add(new FormParam("total_amount", String.valueOf(amount)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException or JSONException here answers the callback with -1 on the
                    // handler thread.
                    String responseBody = HttpClient.getInstance().post(urlBuilder.toString(), formParams);
                    Message sub = Message.obtain();
                    sub.what = -1003;
                    SupportResult supportResult = new SupportResult();
                    supportResult.callback = callback;
                    supportResult.responseBody = responseBody;
                    sub.obj = supportResult;
                    if (handler != null) {
                        handler.sendMessage(sub);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(-1, "请求失败,请稍后重试");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns true only after it has answered the callback with 103, which needs both activity and
     * callback to be non-null. Otherwise it returns false even for a bad payload. The first empty
     * value among open_id, order_no, subject, notify_url and sign is named. A total_amount of zero
     * or less replaces that name with the amount message, and optLong gives 0 when the key is
     * missing. For example, {"open_id":"a","total_amount":0} reports the amount.
     */
    private boolean checkPayParams(Activity activity, String payload, LGPayCallback callback) {
        try {
            JSONObject result = new JSONObject(payload);
            String open_id = result.optString("open_id");
            String order_no = result.optString("order_no");
            String subject = result.optString("subject");
            long total_amount = result.optLong("total_amount");
            String notify_url = result.optString("notify_url");
            String sign = result.optString("sign");
            String emptyField = null;
            if (TextUtils.isEmpty(open_id)) {
                emptyField = "open_id";
            } else if (TextUtils.isEmpty(order_no)) {
                emptyField = "order_no";
            } else if (TextUtils.isEmpty(subject)) {
                emptyField = "subject";
            } else if (TextUtils.isEmpty(notify_url)) {
                emptyField = "notify_url";
            } else if (TextUtils.isEmpty(sign)) {
                emptyField = "sign";
            }
            if (total_amount <= 0) {
                emptyField = "支付金额必须大于 0";
            }
            if (!TextUtils.isEmpty(emptyField)) {
                String errorTips = String.format("支付请求参数检查 %s 不能为空,请稍后重试.", emptyField);
                if (activity != null && callback != null) {
                    notifyPayFail(callback, errorTips);
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (activity != null && callback != null) {
                notifyPayFail(callback, "支付参数 out_order_payload 格式错误导致解析JSON出错");
                return true;
            }
        }
        return false;
    }

    /**
     * Every payload-check failure is reported and answered with code 103.
     */
    private void notifyPayFail(LGPayCallback callback, String errorTips) {
        //失败打点上报
        EventLogger.logEventWithErrorCode("Light_GAME", "create_order_result", "client_create_order_result", "fail",
                103);
        callback.onPayResult(103, errorTips);
    }

    /**
     * A repeat within a second returns before loginPending or activityRef change, and it gives no
     * callback. Mode none fails at once with -203. Mode one either waits for the device ID or logs
     * in silently. Mode two goes through loginLocal. In any other mode no branch runs, and
     * loginPending stays set.
     */
    void login(Activity activity) {
        if (isQuickClick()) return;
        activityRef = new WeakReference<>(activity);
        loginPending = true;
        logAccount("loginNormal(), is Slient Mode:" + AppData.getInstance().isModeOne() + ",did ready:" + initDone);
        if (AppData.getInstance().isModeNone()) {
            logAccount("login config isNoUseLogin return");
            onLoginFail(-203, "参数错误");
            return;
        }

        if (AppData.getInstance().isModeOne()) {
            if (!initDone) {
                startInitCheck();
            } else {
                autoLogin(activity);
            }
        } else if (AppData.getInstance().isModeTwo()){
            loginLocal(activity);
        }
        EventLogger.logEventMap("account","call_login",null);
    }

    /**
     * lastClickTime moves only on accepted calls. With calls at 0, 600 and 1200 ms, the first is
     * accepted, 600 is rejected (600 < 1000) and 1200 is accepted (1200 - 0 = 1200).
     */
    private boolean isQuickClick() {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            logAccount("click quick in 1 Second");
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * A stored login is refreshed by token once the device ID is known, and otherwise waits
     * through startInitCheck. With no stored login, the one-key login screen opens on activityRef,
     * which login and the -1001 branch have already set to this activity.
     */
    private void loginLocal(Activity activity) {
        if (AppData.getInstance().isLoggedIn()) {
            if(initDone) {
                DebugLog.traceLogin();
                loginByToken(activity, AppData.getInstance().getToken(), AppData.getInstance().getLoginType(),AppLog.getDid());
            } else {
                startInitCheck();
            }
        } else {
            DebugLog.traceLoginPopup();
            MobileActivity.startOneKeyLogin(activityRef.get(), 9);
        }
    }

    /**
     * Tries the current token first, then the session saved in storage if its autoLogin flag is
     * set, and otherwise logs in as a guest. A null activity returns silently and leaves
     * loginPending set.
     */
    private void autoLogin(Activity activity) {
        if (activity == null) return;
        if (AppData.getInstance().isLoggedIn()) {
            DebugLog.traceAutoLogin();
            loginByToken(activity, AppData.getInstance().getToken(), AppData.getInstance().getLoginType(),AppLog.getDid());
        } else {
            LoginSession info = AppData.getInstance().readUserFromSd(activity);
            if(info == null || !info.autoLogin) {
                DebugLog.traceLocalUserMissing();
                LoginPresenter.guestLogin(activity.getApplicationContext(), handler);
            } else {
                DebugLog.traceLocalUserFound();
                loginByToken(activity, info.user.token, AppData.getInstance().getLoginType(),AppLog.getDid());
            }
        }
    }

    /**
     * Passes the application context, so the presenter does not hold the activity. The result
     * comes back on the handler as code 10 or 11.
     */
    private void loginByToken(Activity activity, String token, String loginType, String did) {
        EventLogger.logEvent("Light_GAME", "new_auto_login", AbsMobileFragment.getEventLabel(loginType));
        LoginPresenter.autoLogin(activity.getApplicationContext(), handler,token,loginType,did);
    }

   /**
    * The call is logged before the quick-click check, so rejected repeats still show in the log. A
    * user who is not logged in gets the UN_LOGIN failure at once, without a screen.
    */
   void switchAccount(Activity activity)   {
        logAccount("switchAccount()");

        if (isQuickClick()) return;
        EventLogger.logEventMap("account","call_switch",null);
        activityRef = new WeakReference<>(activity);
        if (AppData.getInstance().isLoggedIn()) {
            MobileActivity.startOneKeySwitch(activity, 9);
        } else {
            onSwitchAccountFail(LGAccountSwitchResult.UN_LOGIN.getError_code(),LGAccountSwitchResult.UN_LOGIN.getError_msg());
        }
    }

    /**
     * callback must be non-null. Sharing needs a network, a stored video-share config and a
     * positive share_count in preferences. A missing count reads as 0 and is refused. Every
     * refusal clears the stored callback and activity. The result returns through onActivityResult
     * as a type 2 share result.
     */
    void shareHighQualityVideo(Activity activity, LGHighQualityVideoShareCallback callback) {
        EventLogger.logEvent("Light_GAME", "share_douyin", "call_good_video_share_douyin");
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            callback.onFail(-3001, "请连接网络再分享");
            return;
        }
        activityRef = new WeakReference<>(activity);
        highQualityShareCallback = callback;
        CrossPromotionStore store = CrossPromotionStore.getInstance(activity.getApplicationContext());
        GameSDKOption.VideoShareConfig config = store.getVideoShareConfig();
        if(config == null) {
            callback.onFail(-3000, "您当前没有优质视频需要分享");
            highQualityShareCallback = null;
            activityRef.clear();
            return;
        }
        // share_count goes down by one on each server-confirmed type 2 share and is set to 0 when
        // the server answers 30000.
        int count = SdkManager.getInstance().getPreferences().getInt("share_count", 0);
        Log.e("GameSDK", "highQualityShare: shareCount--" + count);
        if (count <= 0) {
            highQualityShareCallback.onFail(30000, "本日分享次数已经用完,请明日再分享");
            highQualityShareCallback = null;
            activityRef.clear();
            return;
        }
        VideoPreviewActivity.startHiQVideoPreview(activity, 2, config, 16);
    }

    /**
     * dto and callback must be non-null. Non-video shares and videos with more than one path go
     * straight to LGSDK.douYinShare. A single video is checked in order for share support, a
     * non-empty path list, storage permission and a video file, and each check fails with its own
     * errno from -1001 to -1005. It then goes to the preview screen or to the direct share
     * depending on its length and size.
     */
    void shareDouyinVideo(Activity activity, LGDouYinShareDTO dto, LGDouYinShareCallback callback) {
        EventLogger.logEvent("Light_GAME", "share_douyin", "call_quick_share_douyin");
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(-3001);
            result.setErrMsg("请连接网络再分享");
            callback.onFail(result);
            return;
        }
        activityRef = new WeakReference<>(activity);
        douyinShareCallback = callback;
        douyinShareDto = dto;
        // The DTO is changed in place so the share code has an activity even when the caller left
        // it empty.
        if (douyinShareDto.activity == null) douyinShareDto.activity = activity;

        if (dto.type != LGDouYinShareDTO.Type.VIDEO) {
            douYinShare(callback, dto);
            return;
        }
        if (dto.pathList.size() > 1) {
            douYinShare(callback, dto);
            return;
        }

        TiktokOpenApi api = TikTokOpenApiFactory.create(activity, 1);
        LGDouYinShareResult result = new LGDouYinShareResult();
        // An app that is not installed fails with -1001. An installed app that cannot take the
        // share fails with -1002. The package name is checked only to tell these two cases apart.
        if (!api.isAppSupportShare()) {
            boolean isInstalled = PackageUtils.isPackageInstalled(activity, "com.ss.android.ugc.aweme");
            if (!isInstalled) {
                result.setErrno(-1001);
                onShareFail(result, "douyin_app_un_installed");
            } else {
                result.setErrno(-1002);
                onShareFail(result, "douyin_app_un_sup");
            }
            return;
        }

        if (dto.pathList.isEmpty()) {
            result.setErrno(-1003);
            onShareFail(result, "douyin_error_other");
            return;
        }
        String path = dto.pathList.get(0);
        //检查存储权限
        if (!hasStoragePermission(activity)) {
            result.setErrno(-1005);
            onShareFail(result, "douyin_error_other");
            return;
        }
        if (!TextUtils.isEmpty(path)) {
            if (!VideoUtils.isVideoFile(path)) {
                result.setErrno(-1004);
                onShareFail(result, "douyin_error_other");
                return;
            }
            // Only a video under 60000 ms that is also under 314572800 bytes (300 MiB) opens the
            // preview screen. For example, 45 s and 200 MiB previews, while 90 s or 400 MiB goes
            // straight to the share.
            if (VideoCache.getVideoInfo(path).durationMs < 60 * 1000 && new File(path).length() < 300 * 1024 * 1024) {
                VideoPreviewActivity.startVideoPreview(activity, 1, path, 16);
            } else {
                douYinShare(callback, dto);
            }
        } else {
            result.setErrno(-1004);
            onShareFail(result, "douyin_error_other");
        }
    }

    private void douYinShare(LGDouYinShareCallback callback, LGDouYinShareDTO dto) {
        LGSDK.douYinShare(callback, dto);
    }

    /**
     * errNo is the event label, and the numeric code is read from result. The callback and
     * activity are cleared only when a callback is stored. The status-0 share event is sent only
     * in debug mode.
     */
    private void onShareFail(LGDouYinShareResult result, String errNo) {
        EventLogger.logEventWithCode("Light_GAME", "share_douyin_error_code", errNo, result.getErrNo());
        if (douyinShareCallback != null) {
            douyinShareCallback.onFail(result);
            douyinShareCallback = null;
            activityRef.clear();
        }
        if (SdkManager.getInstance().isDebugMode()) {
            HashMap<String, Object> params = new HashMap<>(1);
            params.put("status",0);
            EventLogger.logEventMap("share","share_result",params);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(Activity activity) {
        return DensityUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && DensityUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The result is shown on the stored activity, and 3 marks a switch failure to the global
     * callback. The switch_result event goes out only in debug mode.
     */
    private void onSwitchAccountFail(int code, String message) {
        logAccount("onSwitchAccountFail() errno:" + code + ",errmsg:" + message);
        AbsMobileFragment.showResult(activityRef.get(), code, message);
        LGGlobalLoginCallback loginCallback = LGSDK.getGlobalLoginCallback();
        if(loginCallback != null) {
            loginCallback.onFail(new LGException(code, message), 3);
        }
        reportAccountEvent("switch_result",0);
    }

    /**
     * A null activity returns before any event. Without a global callback or a user, nothing is
     * saved or called, but switch_result 1 is still reported.
     */
    private void onSwitchSuccess(Activity activity, User user) {
        if (activity == null) return;
        LGGlobalLoginCallback loginCallback = LGSDK.getGlobalLoginCallback();
        if (loginCallback != null && user != null) {

            SplashToast.showSplashAnimation(activity);

            EventLogger.logEventWithValue("Light_GAME", "Light_GAME", "show_login_tips", "welcome_tips");
            AppData.getInstance().updateUser(user, true);
            loginCallback.onSuccess(user, 3);
            refreshAccountUserInfo();
        }
        logAccount("onSwitchSuccess() user:" + ((user == null) ? "" : user.open_id));
        reportAccountEvent("switch_result",1);
    }

    /**
     * The quick-click check runs before the null check, so a null activity passed within a second
     * of another call returns silently instead of throwing. Binding is refused with -4001 when
     * nobody is logged in and with -4002 when the user is not a guest. activityRef is set first so
     * onBindFail can show the message on it.
     */
    public void bindVisitorAccount(Activity activity) {
        if (isQuickClick()) return;
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null, please init it");
        }
        logAccount("visitorBindAccount()");
        EventLogger.logEventMap("account","call_bind",null);
        activityRef = new WeakReference<>(activity);
        User user = AppData.getInstance().getUser();
        if (user == null || !user.mIsLogin) {
            LGException exception = new LGException(-4001, "当前未登录，无须绑定帐号");
            onBindFail(exception);
        } else {
            if (!LoginConfig.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                LGException exception = new LGException(-4002, "绑定失败，当前不是游客身份，无须绑定");
                onBindFail(exception);
                return;
            }
            MobileActivity.startVisitorBind(activity, 9);
        }
    }

    public void openMobile(Activity activity, String url) {
        MobileActivity.startValidateUrl(activity, url);
    }

    /**
     * Lets the host supply the activity that later result handlers read.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Dispatches on result_code. A missing error_code reads as 0, which every branch treats as
     * success. activityRef must already be set, because it is dereferenced before any branch runs.
     * An unknown result_code is ignored.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (data == null) return;

        Activity currentActivity = activityRef.get();
        String result = data.getStringExtra("result_code");
        int code = data.getIntExtra("error_code", 0);
        String message = data.getStringExtra("error_msg");
        if ("result_pay".equals(result)) {
            onPayResult(data, code);
        } else if ("authentication".equals(result)) {
            onAuthResult(data, code);
        } else if ("login".equals(result)) {
            if (code == 0) {
                User user = data.getParcelableExtra("user");
                onLoginSuccess(currentActivity, user);
            } else {
                onLoginFail(code, LoginErrorHelper.parseErrorMessage(message));
            }
        } else if ("visitor_bind".equals(result)) {
            String errorMessage = data.getStringExtra("error_msg");
            LGException exception = new LGException(code, errorMessage);
            if (code == 0) {
                User user = data.getParcelableExtra("user");
                AppData.getInstance().updateUser(user, true);
                onBindSuccess(user, code, errorMessage);
            } else {
                onBindFail(exception);
            }
        } else if ("switch_account".equals(result)) {
            // Without a global login callback, switch results are dropped, and neither
            // onSwitchSuccess nor onSwitchAccountFail runs.
            LGGlobalLoginCallback loginCallback = LGSDK.getGlobalLoginCallback();
                if (loginCallback != null) {
                    if (code == 0) {
                        User user = data.getParcelableExtra("user");
                        onSwitchSuccess(currentActivity, user);
                    } else {
                        onSwitchAccountFail(code, data.getStringExtra("error_msg"));
                    }
                }
        } else if ("dy_share_success".equals(result)) {
            onDouyinShareSuccess(data);
        } else if ("dy_share_fail".equals(result)) {
            onDouyinShareFail(data, code);
        } else if("guest_fail_real_name_suc".equals(result)) {
            Logger.warn("GameSDK", "ACTIVITY_RESULT_CODE_GUEST_CREATE_FIAL_REAL_NAME_SUC : errCode:" + code);
            if(code == 0) {
                // A guest created only after real-name success retries the guest login. The result
                // comes back on the handler, and currentActivity must not be null here.
                LoginPresenter.guestLogin(currentActivity.getApplicationContext(), handler);
            }
        }
    }

    /**
     * Answers only while the activity is alive and a pay callback is stored. Otherwise it returns
     * without clearing pay state. The message joins pay_way and error_msg, so pay_way 2 with "ok"
     * gives "2---ok", and a missing pay_way shows as -1.
     */
    private void onPayResult(Intent data, int code) {
        if (activityRef == null || activityRef.get() == null || payCallback == null) return;
        String errMsg = data.getStringExtra("error_msg");
        int payWay = data.getIntExtra("pay_way", -1);
        if (code == 0) {
            payCallback.onPayResult(0, payWay + "---" + errMsg);
        } else if (104 == code) {
            payCallback.onPayResult(code, (payWay + "---") + errMsg);
        } else {
            payCallback.onPayResult(code, (payWay + "---") + errMsg);
        }
        clearPayState();
    }

    /**
     * Leaves activityRef empty rather than null, so later handlers that call activityRef.get()
     * without a null check get no activity until a new one is set.
     */
    private void clearPayState() {
        activityRef.clear();
        activityRef = new WeakReference<>(null);
        payCallback = null;
    }

    /**
     * The callback is taken from RealNameManager when the result arrives. On success, AppData gets
     * the adult status before the callback runs, and has_identify_validated counts as true when it
     * is missing. The callback and the activity are cleared in both outcomes.
     */
    private void onAuthResult(Intent data, int code) {
        String errorMessage = data.getStringExtra("error_msg");
        realNameAuthCallback = RealNameManager.getInstance().getRealNameAuthCallback();
        if (realNameAuthCallback != null) {
            if (code == 0) {
                boolean isAdult = data.getBooleanExtra("is_adult", false);
                boolean hasIdentifyValidated = data.getBooleanExtra("has_identify_validated", true);	// 玩家是否进行了实名认证
                AppData.getInstance().updateAdultStatus(isAdult, hasIdentifyValidated);
                realNameAuthCallback.onSuccess(hasIdentifyValidated, isAdult);
            } else {
                realNameAuthCallback.onFail(new LGException(code, errorMessage));
            }
        }
        realNameAuthCallback = null;
        RealNameManager.getInstance().setRealNameAuthCallbackInternal(null);
        activityRef.clear();
    }

    /**
     * Type 1 answers the quick-share callback and type 2 the high-quality-share callback, and any
     * other type only clears the activity. The matching share must still be waiting, because its
     * callback is called without a null check.
     */
    private void onDouyinShareFail(Intent data, int code) {
        int type = data.getIntExtra("type", -1);
        if (type == 1) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(code);
            result.setErrMsg(data.getStringExtra("error_msg"));
            douyinShareCallback.onFail(result);
            douyinShareCallback = null;
            douyinShareDto = null;
        } else if (type == 2) {
            String errMsg = data.getStringExtra("error_msg");
            highQualityShareCallback.onFail(code, errMsg);
            highQualityShareCallback = null;
        }
        activityRef.clear();
    }

    /**
     * Type 1 answers success at once and then uploads the video in the background. Its upload
     * result is only logged. Type 2 waits for the server before answering, and its callback runs
     * on the handler thread because the upload callbacks may run elsewhere.
     */
    private void onDouyinShareSuccess(Intent data) {
        int type = data.getIntExtra("type", -1);
        String path = data.getStringExtra("path");
        if (type == 1) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(0);
            result.setErrMsg("视频上传中，无需等待");
            douyinShareCallback.onSuc(result);
            douyinShareCallback = null;
            douyinShareDto = null;
            activityRef.clear();
            uploadRecordVideo(type, path);
        } else if (type == 2) {
            final int videoId = data.getIntExtra("video_id", -1);
            EventLogger.logEvent("Light_GAME", "share_douyin", "call_server_share_douyin");
            HttpClient.getInstance().uploadVideo(getContext(), LoginAgreementUrls.SHARE_VIDEO, path, type, String.valueOf(videoId), new ResultCallback() {
                @Override
                public void onError(ApiException error) {
                    EventLogger.logEventWithErrorCode("Light_GAME", "share_douyin", "share_result_from_server", "fail", error.getErrorCode());
                    // Error 30000 sets the share allowance to 0, so later high-quality shares are
                    // refused until the count is raised again. Error 10002 empties the stored
                    // third_party_scope.
                    if(error.getErrorCode() == 30000) {
                        SdkManager.getInstance().getPreferences().edit().putInt("share_count", 0).apply();
                    } else if(error.getErrorCode() == 10002) {
                        SdkManager.getInstance().getPreferences().edit().putString("third_party_scope", "").apply();
                    }
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (highQualityShareCallback != null) {
                                    highQualityShareCallback.onFail(error.getErrorCode(), error.getErrorMessage());
                                    highQualityShareCallback = null;
                                }
                                if (activityRef != null) {
                                    activityRef.clear();
                                }
                                logAccount("视频上传失败---code =" + error.getErrorCode() + " msg=" + error.getErrorMessage());
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(String response) {
                    EventLogger.logEventWithValue("Light_GAME", "share_douyin", "share_result_from_server", "success");
                    SharedPreferences sp = SdkManager.getInstance().getPreferences();
                    int count = sp.getInt("share_count", 0);
                    // The stored count drops by one, so 3 becomes 2.
                    sp.edit().putInt("share_count", count - 1).apply();
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (highQualityShareCallback != null) {
                                    highQualityShareCallback.onSuccess();
                                    highQualityShareCallback = null;
                                }
                                if (activityRef != null) {
                                    activityRef.clear();
                                }
                                logAccount("优质视频分享成功");
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Upload for the quick-share flow. Its result is only reported and logged, because the
     * caller's callback has already been answered. A 30000 error still sets the share allowance to
     * 0.
     */
    private void uploadRecordVideo(final int type, String path) {
        EventLogger.logEvent("Light_GAME","upload_record_screen_video", "client_start_upload_video_to_douyin");
        String url = LoginAgreementUrls.UPLOAD_VIDEO;
        HttpClient.getInstance().uploadVideo(getContext(), url, path, type, null, new ResultCallback() {
            @Override
            public void onError(ApiException error) {
                EventLogger.logEventWithErrorCode("Light_GAME","upload_record_screen_video", "client_upload_video_result","fail", error.getErrorCode());
                if(error.getErrorCode() == 30000) {
                    SdkManager.getInstance().getPreferences().edit().putInt("share_count", 0).apply();
                }
                logAccount("视频上传失败---code =" + error.getErrorCode() + " msg=" + error.getErrorMessage());
            }

            @Override
            public void onSuccess(String response) {
                EventLogger.logEventWithValue("Light_GAME","upload_record_screen_video","client_upload_video_result","success");
                logAccount("视频上传成功---type =" +type);
            }
        });
    }

    /**
     * 2 marks a bind result to the global callback. The message is shown on the activity stored by
     * bindVisitorAccount.
     */
    private void onBindFail(LGException exception) {
        LGGlobalLoginCallback loginCallback = LGSDK.getGlobalLoginCallback();
        if (loginCallback != null) {
            loginCallback.onFail(exception, 2);
        }
        AbsMobileFragment.showResult(activityRef.get(), exception.getError_code(), exception.getError_msg());
        logAccount("onBindFail() errno:" + exception.getError_code() + ",errmsg:" + exception.getError_msg());
        reportAccountEvent("bind_result",0);
    }

    /**
     * The user is saved by onActivityResult before this runs. The toast appears only when the user
     * has a login type: the phone message by default, or the TT or DY message for those login
     * types. It is shown with the given code, which is 0 here.
     */
    private void onBindSuccess(User user, int code, String errorMessage) {
        LGGlobalLoginCallback loginCallback = LGSDK.getGlobalLoginCallback();
        if (loginCallback != null) {
            loginCallback.onSuccess(user, 2);
        }
        logAccount("onBindSuc() errno:" + code + ",errmsg:" + errorMessage + "user:" + ((user == null) ? "" : user.open_id));
        reportAccountEvent("bind_result",1);
        if (user != null && !TextUtils.isEmpty(user.login_type)) {
            String message = "成功绑定手机号";
            if (LoginConfig.LoginType.LOGIN_TYPE_TT.getValue().equals(user.login_type)) {
                message = "成功绑定头条帐号";
            } else if (LoginConfig.LoginType.LOGIN_TYPE_DY.getValue().equals(user.login_type)) {
                message = "成功绑定抖音帐号";
            }
            AbsMobileFragment.showResult(activityRef.get(), code, message);
        }
    }

    /**
     * A null activity returns before any event. With a callback and a user, the user is saved and
     * the callback gets type 1. The float ball is shown only when the config enables it.
     */
    private void onLoginSuccess(Activity activity, User user) {
        if (activity == null) return;
        LGGlobalLoginCallback loginCallback = LGSDK.getGlobalLoginCallback();
        if (loginCallback != null && user != null) {
            SplashToast.showSplashAnimation(activity);

            EventLogger.logEvent("Light_GAME", "show_login_tips", "welcome_tips");
            AppData.getInstance().updateUser(user, true);
            loginCallback.onSuccess(user, 1);
            if (getConfig().isEnableFloatBall()) {
                new FloatBall().show(activity, new BuoyConfig());
            }
            // Of the success paths, loginPending is cleared only on this one. A null user or a
            // missing global callback leaves it set, but login_result 1 is still reported.
            loginPending = false;
            refreshAccountUserInfo();
        }
        reportAccountEvent("login_result",1);
        logAccount("loginSuccess(), user:" + (user == null ? "" : (user.open_id + ":" + user.login_type)));
    }

    /**
     * Any Throwable from the fetch is logged, so a failure here never reaches the caller of a
     * login or switch success.
     */
    private void refreshAccountUserInfo() {
        try {
            VAppUtils.fetchAccountAdVolume(SdkContext.getContext());
        } catch (Throwable e) {
            DebugLog.log("LightGameLog", "refreshAccountVUserInfo() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Account result events are sent only in debug mode. status 1 means success and 0 means
     * failure.
     */
    private void reportAccountEvent(String cmd,int status) {
        if(isDebugMode()) {
            HashMap<String, Object> params = new HashMap<>(1);
            params.put("status",status);
            EventLogger.logEventMap("account",cmd,params);
        }
    }

    /**
     * Posts -1000, which schedules -1001 after 1500 ms. The -1001 that onIdLoad sends may arrive
     * first.
     */
    private void startInitCheck() {
        handler.sendEmptyMessage(-1000);
        DebugLog.traceInitWait();
    }

    @Override
    public void handleMsg(Message msg) {
        String errMsg;
        switch (msg.what) {
            case -1000: {
                // For example, with a login at 0 ms and the ID at 400 ms, onIdLoad's -1001 runs
                // first and removes the one due at 1500. If no ID comes, the 1500 ms one runs and
                // fails with -25.
                handler.sendMessageDelayed(Message.obtain(handler, -1001), 1500);
                break;
            }
            case -1001: {
                // Removing the queued copies means the delayed and the immediate -1001 cannot both
                // start a login.
                handler.removeMessages(-1001);
                // Nothing happens unless a login is pending and has stored an activity. This covers
                // the -1001 that onIdLoad sends when no login is waiting.
                if (!loginPending || activityRef == null || activityRef.get() == null)
                    return;
                // If the device ID is still empty after the wait, the login fails with -25. It is
                // not retried.
                if (StringUtils.isEmpty(AppLog.getDid())) {
                    errMsg = "获取初始化信息失败,请稍后重试";
                    if (AppData.getInstance().isShowToast()) {
                        AbsMobileFragment.showResult(activityRef.get(), -25, errMsg);
                    }
                    onLoginFail(-25, errMsg);
                } else {
                    DebugLog.traceHandleInit();
                    Activity activity = activityRef.get();
                    if(AppData.getInstance().isModeOne()) {
                        autoLogin(activity);
                    } else{
                        loginLocal(activity);
                    }
                }
                break;
            }
            case 10: {
                User user = null;
                String eventLabel= null;
                if(msg.obj instanceof  AutoLoginEvent) {
                    AutoLoginEvent event = (AutoLoginEvent) msg.obj;
                    eventLabel =AbsMobileFragment.getEventLabel(event.loginType);
                    EventLogger.logEventWithValue("Light_GAME", "login_success",eventLabel, "auto");
                    user = event.user;
                } else if (msg.obj instanceof AccountLoginResultData) {
                    AccountLoginResultData loginResultData = (AccountLoginResultData) msg.obj;
                    user = loginResultData.user;
                }
                // The user is stored before the real-name check. If checkAfterLogin returns true,
                // that check takes over, and onLoginSuccess is not called from here.
                AppData.getInstance().updateUser(user, true);
                if(RealNameManager.getInstance().checkAfterLogin(activityRef.get(),user,null,true)) {
                    return;
                }
                // Only auto-login results can show the nickname page. onLoginSuccess then waits
                // until the page reports back, and reads activityRef at that moment.
                if (msg.obj instanceof AutoLoginEvent && NickNameDialogChecker.needShowNickNameDialog(user) && user != null) {
                    final User pendingUser = user;
                    PageNavigator.showNickNamePage(activityRef.get(), "nick_name_login", new NickNameResultListener() {
                        @Override
                        public void onResult() {
                            onLoginSuccess(activityRef.get(), pendingUser);
                        }
                    });
                } else {
                    onLoginSuccess(activityRef.get(), user);
                }
            }
            break;
            // Login failures. The AutoLoginEvent codes 10000, 10001, 10010 and 10012 open the
            // login screen and leave loginPending set. Any other code ends the login through
            // onLoginFail. The failure event is sent in both cases.
            case 11: {
                if (msg.obj instanceof AutoLoginEvent) {
                    AutoLoginEvent event = (AutoLoginEvent) msg.obj;
                    int code = event.errorCode;
                    String message = event.errorMessage;
                    logAccount("handleMsg() auto login fail code:" + code + ",msg:" + message);
                    switch (code) {
                        case 10000:
                        case 10001:
                        case 10010:
                        case 10012:
                            // 10012 goes to the login page without a toast. Every other code in
                            // this group shows its message first, and only when toasts are shown.
                            if (AppData.getInstance().isShowToast() && code != 10012) {
                                AbsMobileFragment.showResult(activityRef.get(), code, message);
                            }

                            if (code == 10012) {
                                DebugLog.log("GameSdk 自动登录 ");
                            }

                            // With no current user, the saved session's autoLogin flag is turned
                            // off, so the next autoLogin goes to a guest login instead of reusing
                            // the rejected token.
                            if (AppData.getInstance().getUser() == null) {
                                LoginSession userInfo = AppData.getInstance().readUserFromSd(activityRef.get());
                                if (userInfo != null) {
                                    userInfo.autoLogin = false;
                                    AppData.getInstance().saveUserToSd(activityRef.get(), userInfo);
                                }
                            }
                            MobileActivity.startOneKeyLogin(activityRef.get(), 9);
                            logAccount("handleMsg() auto login fail ,token invalid and go to pop login");
                            break;
                        default:
                            if (AppData.getInstance().isShowToast()) {
                                AbsMobileFragment.showResult(activityRef.get(), code, message);
                            }
                            onLoginFail(code, message);
                    }

                    EventLogger.logEventWithLogId("Light_GAME"
                            , "login_fail",AbsMobileFragment.getEventLabel(event.loginType), "auto",
                            event.errorCode, 6L, event.logId);
                } else if (msg.obj instanceof AccountLoginResultData) {
                    AccountLoginResultData loginResultData = (AccountLoginResultData) msg.obj;
                    int errorCode = loginResultData.errorCode;
                    String loginType = "";
                    if(loginResultData.user != null) {
                        loginType = loginResultData.user.login_type;
                    }
                    EventLogger.logEventWithLogIdOnly("Light_GAME", "login_fail", AbsMobileFragment.getEventLabel(loginType), "auto",errorCode,loginResultData.logId);

                    // For the other result type, 10012 retries a guest login when an activity is
                    // present, and 50000 opens real-name auth. Both return without onLoginFail, so
                    // loginPending stays set.
                    if (errorCode == 10012 && activityRef.get() != null) {
                        DebugLog.log("GameSdk 游客登录 ");
                        LoginPresenter.guestLogin(activityRef.get().getApplicationContext(), handler);
                        return;
                    }

                    if (errorCode == 50000) {
                        RealNameManager.getInstance().showRealNameAuth(activityRef.get());
                        return;
                    }

                    String message = loginResultData.errorMessage;
                    logAccount("handleMsg() visitor login fail code:" + errorCode + ",msg:" + message);
                    if (AppData.getInstance().isShowToast()) {
                        AbsMobileFragment.showResult(activityRef.get(), errorCode, message);
                    }
                    onLoginFail(errorCode, message);
                }
                break;
            }
            // A response without a data object throws in getJSONObject and is answered with -1. A
            // non-success message passes the server's error_code and error_msg through. A success
            // answers 0 only when can_be_paid is true, and -1 otherwise.
            case -1003: {
                SupportResult result = (SupportResult) msg.obj;
                if (result != null) {
                    String responseBody = result.responseBody;
                    LGPaySupportCallback callback = result.callback;
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        String message = object.optString("message");
                        JSONObject data = object.getJSONObject("data");
                        if (!"success".equals(message)) {
                            if (callback != null) {
                                callback.onResponse(data.optInt("error_code"), data.optString("error_msg"));
                            }
                            return;
                        } else {
                            if(callback != null) {
                                if(data.optBoolean("can_be_paid",false)) {
                                    callback.onResponse(0, "当前用户可支付");
                                } else {
                                    callback.onResponse(-1, "服务端错误,请稍后重试");
                                }

                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onResponse(-1, "解析服务端响应结果异常,请稍后重试");
                            Log.e("GameSDK", "MSG_PAY_SUPPORT_RESULT: exception is " + Log.getStackTraceString(e));
                        }
                    }
                }
                break;
            }
            // Runs on the handler thread after CreateOrderTask succeeds. The activity and callback
            // are moved into instance fields so onPayResult can deliver the cash desk result.
            case -1002: {
                EventLogger.logEventWithValue("Light_GAME", "create_order_result", "client_create_order_result", "success");
                PayPage page = (PayPage) msg.obj;
                if (page != null) {
                    // The activity is wrapped again from the page's weak reference. If it has been
                    // collected by now, the cash desk is started with a null activity.
                    activityRef = new WeakReference<>(page.activityRef.get());
                    payCallback = page.callback;
                    Activity activity = activityRef.get();
                    MobileActivity.startCashDeskPay(activity, page.cashDeskUrl, page.orderNo, page.wxRefer);
                }
            }
            break;
            default:
        }
    }

    /**
     * Clears loginPending and reports type 1 to the global callback. Code 50000, which goes to
     * real-name auth elsewhere in this class, skips the scheduled device check. login_result 0 is
     * sent only in debug mode.
     */
    private void onLoginFail(int code, String message) {
        loginPending = false;
        LGGlobalLoginCallback loginCallback = LGSDK.getGlobalLoginCallback();
        if (loginCallback != null) {
            loginCallback.onFail(new LGException(code, message), 1);
        }
        logAccount("onLoginFail(), errno:" + code + ",msg:" + message);

        if (code != 50000) {
            RealNameManager.getInstance().scheduleDeviceCheck();
        }

        reportAccountEvent("login_result",0);
    }

    /**
     * Returns whether AppData reports a guest user.
     */
    public boolean isGuest() {
        return AppData.getInstance().isGuest();
    }

    /**
     * Static, so code without an instance can write to the account log tag.
     */
    public static void logAccount(String message) {
        DebugLog.log("LightGameLog","fun_account 帐号",message);
    }

    @Override
    public int getSdkId() {
        return 1681;
    }

    @Override
    public String getSdkName() {
        return "light_game_sdk";
    }

    /**
     * Requests from the game always pass fromSdk true to the launcher.
     */
    public void requestPermissions(String[] permissions, LGRequestPermissionCallback callback) {
        requestPermissionsInternal(permissions, true, callback);
    }

    /**
     * The callback is kept in a static field of PermissionFragment, so a second request made
     * before the first is answered replaces the first callback. The request screen is launched
     * from the SDK-wide context.
     */
    void requestPermissionsInternal(String[] permissions, boolean fromSdk, LGRequestPermissionCallback callback) {
        PermissionFragment.permissionCallback = callback;
        InitActivity.launchPermissionRequest(SdkContext.getContext(), fromSdk, permissions);
    }

    /**
     * Reached only from checkConfig's callbacks. The steps run in order on the TaskDispatcher:
     * tell LGSDK that init succeeded, set the debug switch from the ad-debug config, run the tasks
     * waiting for init, then resume AppLog.
     */
    private void onInitSuccess() {
        DebugLog.log("GameSDK","---------------LG InitSuccess--------------" );
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LGSDK.sdkInitSuccess();
                DebugSwitch.setEnabled(SdkManager.this.getConfig().isAd_isDebug());
                InitTasks.runAfterInit();

                SdkManager.this.resumeAppLog();
            }
        });
    }

    /**
     * AppLog.onResume runs only for a current activity. Any Throwable is printed and not rethrown.
     */
    private void resumeAppLog ()
    {
        try {
            DebugLog.log("GameSDK","---------------LG AppLogOnResume--------------" );
            Activity activity = AppManager.getInstance().getCurrentActivity();
            if(activity!=null)
            {
                AppLog.onResume(activity);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * activityRef is replaced even when the user is not logged in. In that case a toast is shown,
     * and a non-null callback gets -4001 without any page opening.
     */
    void openUserFeedback(Activity activity, LGUserFeedbackCallback callback) {
        logAccount("openUserFeedback()");
        activityRef = new WeakReference<>(activity);

        if (AppData.getInstance().isLoggedIn()) {
            PageNavigator.navigate(activity,  callback);
        } else {
            MessageDispatcher.getInstance().show("当前未登录，请先登录");
            if (callback != null) {
                callback.onOpenFail(-4001, "当前未登录，请先登录");
            }
        }
    }
}
