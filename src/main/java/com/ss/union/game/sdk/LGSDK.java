/*
 * Static entry points that games call for login, payment, sharing, screen recording, floating
 * window and other SDK services. Most methods first check the volatile isSdkInitSuccess flag and,
 * before initialization, log an error and either return a default, report error -204 through the
 * given callback, or do nothing; afterwards they delegate to SdkManager or a feature manager.
 * Initialization is split: init hands the config to GameSdkManager, and the flag only turns true
 * when package-private sdkInitSuccess runs, which also flushes callbacks queued by
 * addSdkInitCallback. Those two methods hold the class lock, so a callback is either queued before
 * the flush or run directly. Several getters, music control and generateSign skip the init check.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.floatUtil.FloatWindow;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.callback.LGGlobalLoginCallback;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.login.sdk.callback.LGPaySupportCallback;
import com.ss.union.login.sdk.callback.LGPrivacyPolicyCallback;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.adapter.TTAdManagerAdapter;
import com.ss.union.sdk.ad.callback.LGAdVolumeRewardCallBack;
import com.ss.union.sdk.ad_mediation.LGMediationAdService;
import com.ss.union.sdk.ad_mediation.impl.MediationManager;
import com.ss.union.sdk.article.base.ReportHelper;
import com.ss.union.sdk.article.base.SensitiveWordFilter;
import com.ss.union.sdk.article.base.util.AppInstallChecker;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.base.page.navigation.PageNavigator;
import com.ss.union.sdk.common.media.music.MusicManager;
import com.ss.union.sdk.customer_system.CustomerSystemManager;
import com.ss.union.sdk.customer_system.ICustomerSystemService;
import com.ss.union.sdk.debug.DebugConfig;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.mail.MailManager;
import com.ss.union.sdk.mail.api.MailApi;
import com.ss.union.sdk.push.PushLogger;
import com.ss.union.sdk.push.callback.IPushService;
import com.ss.union.sdk.realname.LGRealNameManager;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.redeemcode.RedemptionCodeService;
import com.ss.union.sdk.redeemcode.RedemptionManager;
import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGHighQualityVideoShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.vapp.buoy.FloatBallRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LGSDK {
    /**
     * Volatile because most methods read it without the class lock.
     */
    private static volatile boolean isSdkInitSuccess;
    /**
     * Receives the -204 failure when login, switchAccount or visitorBindAccount is called too
     * early, with 1, 3 and 2 respectively as the second argument.
     */
    private static LGGlobalLoginCallback globalLoginCallback;
    /**
     * Guarded by the class lock; holds callbacks added before initialization until sdkInitSuccess
     * runs them.
     */
    private static List<LGSdkInitCallback> sdkInitCallbacks = new ArrayList<>();

    public static LGGlobalLoginCallback getGlobalLoginCallback() {
        return globalLoginCallback;
    }

    public static void setGlobalLoginCallback(LGGlobalLoginCallback globalLoginCallback) {
        LGSDK.globalLoginCallback = globalLoginCallback;
    }

    /**
     * Returns false before initialization, the same as an unsupported device.
     */
    public static boolean checkSupDouYinShare(Context context) {
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
            return false;
        }
        return VideoShareManager.isSupported(context);
    }

    /**
     * Null arguments throw even before initialization; only after those checks does an
     * uninitialized SDK report -204 through the callback.
     */
    public static void douYinShare(LGDouYinShareCallback douYinShareCallback, LGDouYinShareDTO shareDTO) {
        if (shareDTO == null) {
            throw new IllegalStateException("shareDTO can't be null, please init");
        }
        if (douYinShareCallback == null) {
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }
        if (shareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        if (!isSdkInitSuccess) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(-204);
            douYinShareCallback.onFail(result);
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        VideoShareManager.getInstance().startDouYinShare(douYinShareCallback, shareDTO);
    }

    /**
     * Same checks as douYinShare but on the separate activity argument, and the share goes through
     * SdkManager instead of VideoShareManager.
     */
    public static void quickShareToDouYin(final Activity activity, LGDouYinShareDTO shareDTO, LGDouYinShareCallback shareCallback) {
        if (activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        if (shareDTO == null) {
            throw new IllegalStateException("shareDTO can't be null, please init");
        }
        if (shareCallback == null) {
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }
        if (!isSdkInitSuccess) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(-204);
            shareCallback.onFail(result);
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        SdkManager.getInstance().shareDouyinVideo(activity, shareDTO, shareCallback);
    }

    /**
     * 高分辨率录屏并分享至抖音
     *
     * @param activity 当前正在活动的Activity
     * @param callback 分享回调
     */
    public static void highQualityVideoShare(Activity activity, LGHighQualityVideoShareCallback callback) {
        // The callback is checked first, so both null arguments throw the callback error.
        if (callback == null) {
            throw new IllegalStateException("LGHighQualityVideoShareCallback can't be null, please init");
        }
        if (activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        if (!isSdkInitSuccess) {
            callback.onFail(-204, "SDK还未初始化完成");
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        SdkManager.getInstance().shareHighQualityVideo(activity, callback);
    }

    public static String getSDKVersion() {
        // Joins a fixed prefix with the ad SDK's own version string.
        return "1681 - " + TTAdSdk.getAdManager().getSDKVersion();
    }

    public static LGScreenRecordResult checkSupScreenRecord() {
        // Returns a result carrying -204 instead of null, so callers can always read errno.
        if (!isSdkInitSuccess) {
            LGScreenRecordResult result = new LGScreenRecordResult();
            result.setErrno(-204);
            Log.e("LGSDK", "SDK has not yet been initialized");
            return result;
        }
        return VideoShareManager.checkRecordCondition();
    }

    public static void screenRecordOperate(Activity activity,
                                           LGScreenRecordOperate recordOperate,
                                           LGScreenRecordCallback screenRecordCallback) {
        if (!isSdkInitSuccess) {
            LGScreenRecordResult result = new LGScreenRecordResult();
            result.setErrno(-204);
            // The callback is optional here; a null one just gets no failure report.
            if (screenRecordCallback != null) {
                screenRecordCallback.onFail(result);
            }
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        VideoShareManager.getInstance().operateScreenRecord(activity, recordOperate, screenRecordCallback);
    }


    /**
     * 使用Application初始化
     */
    public static void initWithApplication(Application application) {
        // Only sets up the push logger and does not touch the init flag.
        PushLogger.getInstance().init(application);
    }

    /**
     * 初始化
     */
    public static void init(Context context, LGConfig gameSdkConfig) {
        // Both arguments throw NullPointerException, unlike other entry points that throw
        // IllegalArgumentException.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (gameSdkConfig == null) {
            throw new NullPointerException("config is null");
        }
        // The init flag is not set here; it becomes true only when sdkInitSuccess is called.
        GameSdkManager.init(context, gameSdkConfig);

    }

    /**
     * 创建悬浮窗
     */
    public static void create(final Activity activity, final int floatWidth, final int floatHeight) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't pass null object");
        }
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        // Creation runs on the UI thread: directly when already there, otherwise posted through
        // runOnUiThread, in which case this method returns before the window exists.
        if (isMainThread()) {
            FloatWindow.create(activity, floatWidth, floatHeight);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatWindow.create(activity, floatWidth, floatHeight);
                }
            });
        }
    }

    public static void destroy() {
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        // Dismisses only the default floating window.
        FloatWindow.dismissDefault();
    }

    /**
     * 尝试在激励视频场景下展示悬浮球的广告卷，没有展示的悬浮球时不做处理
     *
     * @param context 上下文
     * @param rewardCallback 广告卷奖励回调，cp 在此回调发放奖励
     */
    public static void tryShowAdVolume(Context context, LGAdVolumeRewardCallBack rewardCallback) {
        // No init check; the registry decides whether anything is shown.
        FloatBallRegistry.getInstance().tryShowAdVolume(context, rewardCallback);
    }

    /**
     * 判断当前是在主线程中
     *
     * @return boolean 如果当前处于主线程中，则返回true,否则返回false。
     */
    private static boolean isMainThread() {
        // True only when the calling thread is the main looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static LGAdManager getAdManager() {
        // Returns the adapter whether or not the SDK is initialized.
        return TTAdManagerAdapter.getInstance();
    }

    public static void requestPermissionIfNecessary(Context context) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
    }

    /**
     * 常规登录流程
     *
     * @param activity 当前方法调用所在的activity。
     */
    public static void loginNormal(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity should not be null.");
        }
        if (!isSdkInitSuccess) {
            // Without a global login callback the early call is only logged.
            if (globalLoginCallback != null) {
                globalLoginCallback.onFail(
                        new LGException(-204, "SDK还未初始化完成"),
                        1);
            }
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        SdkManager.getInstance().login(activity);
    }

    /**
     * 切换账号
     *
     * @param activity 当前方法调用所在的activity
     */
    public static void switchAccount(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity should not be null.");
        }
        if (!isSdkInitSuccess) {
            if (globalLoginCallback != null) {
                globalLoginCallback.onFail(
                        new LGException(-204, "SDK还未初始化完成"),
                        3);
            }
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        SdkManager.getInstance().switchAccount(activity);
    }

    /**
     * 游客绑定账号
     *
     * @param activity 当前方法调用所在的activity
     */
    public static void visitorBindAccount(Activity activity) {
        // Unlike loginNormal and switchAccount, a null activity is not rejected here and is passed
        // on.
        if (!isSdkInitSuccess) {
            if (globalLoginCallback != null) {
                globalLoginCallback.onFail(
                        new LGException(-204, "SDK还未初始化完成"),
                        2);
            }
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        SdkManager.getInstance().bindVisitorAccount(activity);
    }

    /**
     * 是否是游客身份
     *
     * @return boolean 如果是游客身份则返回true，否则返回false。
     */
    public static boolean isVisitor() {
        // Returns false before initialization, which callers cannot tell apart from a non-guest
        // user.
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
            return false;
        }
        return SdkManager.getInstance().isGuest();
    }

    /**
     * 获取实名认证管理类
     *
     * @return LGRealNameManager 实名认证管理类
     */
    public static LGRealNameManager getRealNameManager() {
        return RealNameManager.getInstance();
    }

    /**
     * 查询支付支持状态
     *
     * @param context 当前正在活动的Activity
     * @param amount  支付金额
     */
    public static void queryPaySupport(Context context, long amount, LGPaySupportCallback paySupportCallback) {
        if (context == null) {
            throw new IllegalArgumentException("activity == null.");
        }
        if (paySupportCallback == null) {
            throw new IllegalArgumentException("callback == null.");
        }
        // Amount is checked before the init flag, so a zero or negative amount gets code 4 even
        // before initialization. Example: amount 0 gives onResponse(4, ...).
        if (amount <= 0) {
            paySupportCallback.onResponse(4, "输入金额必须大于0");
            return;
        }
        if (!isSdkInitSuccess) {
            paySupportCallback.onResponse(-204, "SDK还未初始化完成");
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        SdkManager.getInstance().queryPaySupport(context, amount, paySupportCallback);
    }

    /**
     * 创建支付订单
     */
    public static void tryPay(Activity activity, String body, LGPayCallback payCallback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null.");
        }
        if (payCallback == null) {
            throw new IllegalArgumentException("payCallback == null.");
        }
        if (!isSdkInitSuccess) {
            payCallback.onPayResult(-204, "SDK还未初始化完成");
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        // body is passed through unchecked.
        SdkManager.getInstance().createOrder(activity, body, payCallback);
    }

    /**
     * 播放背景音乐
     */
    public static void playBackgroundMusic() {
        // Music control works without the init check.
        MusicManager.getInstance().play();
    }

    /**
     * 停止播放背景音乐
     */
    public static void stopBackgroundMusic() {
        MusicManager.getInstance().stop();
    }

    /**
     * 根据参数生成请求的json字符串
     *
     * @param openId              uid必传
     * @param orderNo             订单号 必传
     * @param subject             商品名称 必传
     * @param totalAmount         商品总价（分） 必传
     * @param notifyUrl           支付成功回调地址 必传
     * @param productId           商品ID 必传
     * @param body                商品详情
     * @param tradeTime           交易开始时间（时间戳），小于等于0时使用生成json时的时间戳
     * @param validTime           交易允许间隔，单位为秒，小于等于0时默认为600
     * @param customCallbackInfo  商户自定义callback_info内容
     * @param signType            签名算法，不传值时，默认为MD5
     * @param md5SignKey          md5签名的私钥
     * @return 请求的json字符串，出错时返回null
     */
    public static String generateSign(@NonNull String openId, @NonNull String orderNo, @NonNull String subject, String totalAmount,
                                      @NonNull String notifyUrl, @NonNull String productId, String body, long tradeTime, int validTime,
                                    String customCallbackInfo,String signType, String md5SignKey) {
        // Builds the order JSON without any init check. Required fields are added only when
        // non-empty, since the NonNull annotations are not enforced. A non-numeric totalAmount
        // makes Long.parseLong throw; the Throwable catch turns that into a null return. Example:
        // totalAmount "12a" returns null.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(openId)) {
                jsonObject.put("open_id", openId);
            }
            if (!TextUtils.isEmpty(orderNo)) {
                jsonObject.put("order_no", orderNo);
            }
            if (!TextUtils.isEmpty(subject)) {
                jsonObject.put("subject", subject);
            }
            if (!TextUtils.isEmpty(totalAmount)) {
                jsonObject.put("total_amount", Long.parseLong(totalAmount));
            }
            if (!TextUtils.isEmpty(notifyUrl)) {
                jsonObject.put("notify_url", notifyUrl);
            }
            if (!TextUtils.isEmpty(productId)) {
                jsonObject.put("product_id", productId);
            }

            // body and custom_callback_info are always present, as empty strings when not given.
            if (!TextUtils.isEmpty(body)) {
                jsonObject.put("body", body);
            }else {
                jsonObject.put("body", "");
            }

            // Zero or negative trade time becomes the current time in milliseconds.
            if (tradeTime <= 0) {
                tradeTime = System.currentTimeMillis();
            }
            jsonObject.put("trade_time", tradeTime);

            // Zero or negative becomes 600 seconds. Example: validTime -5 is written as 600.
            if (validTime <= 0) {
                validTime = 600;
            }
            jsonObject.put("valid_time", validTime);

            if (!TextUtils.isEmpty(customCallbackInfo)) {
                jsonObject.put("custom_callback_info", customCallbackInfo);
            }else {
                jsonObject.put("custom_callback_info", "");
            }

            if (!TextUtils.isEmpty(signType)) {
                jsonObject.put("sign_type", signType);
            }else {
                jsonObject.put("sign_type", "MD5");
            }

            // The sign is computed over every key added so far, so any key added after this line
            // would not be covered; without a key no "sign" field is written.
            if (!TextUtils.isEmpty(md5SignKey)){
                jsonObject.put("sign", DensityUtils.sign(jsonObject, md5SignKey));
            }

            return jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回空的路径列表
     */
    public static ArrayList<String> getPaths() {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }

    /**
     * 调起 app内嵌浏览器，打开指定页面
     * @param activity 当前正在活动的Activity
     * @param url 待打开的页面地址
     */
    public static void startBrowser(Activity activity, String url) {
        // Before initialization the call is only logged; nothing opens.
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        SdkManager.getInstance().openMobile(activity, url);
    }

    /**
     * 打开用户反馈
     * @param activity 当前正在活动的Activity
     */
    public static void openUserFeedback(Activity activity, LGUserFeedbackCallback userFeedbackCallback) {
        // Before initialization the feedback callback is never called.
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        SdkManager.getInstance().openUserFeedback(activity, userFeedbackCallback);
    }

    /**
     * 设置阻止投放个性化广告
     * false表示允许投放个性化广告
     * true表示阻止投放个性化广告
     */
    public static void blockPersonalizedAds(boolean block) {
        // Calls made before initialization are dropped rather than stored.
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }
        SdkManager.getInstance().blockPersonalizedAds(block);
    }

    public static void setPrivacyPolicyCallback(LGPrivacyPolicyCallback privacyPolicyCallback) {
        // Forwards immediately with no init check.
        GameSdkManager.getInstance().setPrivacyPolicyCallback(privacyPolicyCallback);
    }

    /**
     * A null callback is ignored. After initialization the callback runs at once on the caller's
     * thread while the class lock is held; before it, the callback is queued.
     */
    public static synchronized void addSdkInitCallback(LGSdkInitCallback sdkInitCallback) {
        if (sdkInitCallback != null) {
            if (isSdkInitSuccess) {
                sdkInitCallback.onInitSuccess();
            } else {
                sdkInitCallbacks.add(sdkInitCallback);
            }
        }
    }

    /**
     * Sets the flag, then runs queued callbacks in the order they were added, on the calling
     * thread and under the class lock, then clears the queue. Example: two callbacks added early
     * each run once here; any added later run directly in addSdkInitCallback.
     */
    static synchronized void sdkInitSuccess() {
        isSdkInitSuccess = true;
        if (sdkInitCallbacks != null) {
            for (LGSdkInitCallback sdkInitCallback : sdkInitCallbacks) {
                if (sdkInitCallback != null) {
                    sdkInitCallback.onInitSuccess();
                }
            }
            sdkInitCallbacks.clear();
        }
    }

    /**
     * Synchronized with the two methods above, so it never sees the flag set while the queue is
     * still being flushed.
     */
    public static synchronized boolean isSdkInitSuccess() {
        return isSdkInitSuccess;
    }

    public static IPushService getPushService() {
        // These getters return singletons without checking initialization.
        return PushLogger.getInstance();
    }

    public static MailApi getMailManager() {
        return MailManager.getInstance();
    }

    public static ICustomerSystemService getCustomerSystemService() {
        return CustomerSystemManager.getInstance();
    }

    public static void triggerCrash() {
        // Throws only when both the debug flag and the app's debug-mode check are true; otherwise
        // nothing happens.
        if (DebugConfig.isDebug) {
            if (AppInstallChecker.isDebugMode(SdkContext.getContext())) {
                throw new NullPointerException("test crash");
            }
        }
    }

    public static void reportException(final String title, final String content) {
        // No init check; the title and content go straight to ReportHelper.
        ReportHelper.report(title, content);
    }

    /**
     * 显示SDK版本信息
     *
     * @param context 当前正在活动的Activity
     */
    public static void showSdkVersion(Activity context) {
        // Opens the version page without checking initialization.
        PageNavigator.showSdkVersion(context);
    }

    public static void onEventV3(String event, String paramString) {
        try {
            // paramString must be the text of a JSON object; anything that fails to parse is
            // caught and printed, and the event is not sent.
            AppLog.onEventV3(event, new JSONObject(paramString));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LGMediationAdService getMediationAdService() {
        // Returns the singleton without checking initialization.
        return MediationManager.getInstance();
    }

    public static RedemptionCodeService getRedemptionService()
    {
        return RedemptionManager.getInstance();
    }

    /**
     * 检验敏感词
     * @param text 待检验的字符串
     * @return 检验结果
     */
    public static int verifySensitiveWords(String text)
    {
        // Before initialization this only logs; the check still runs and its result is returned.
        if (!isSdkInitSuccess)
        {
            DebugLog.log("LightGameLog", "please init sdk ...");
        }
        return SensitiveWordFilter.verify(text);
    }
}
