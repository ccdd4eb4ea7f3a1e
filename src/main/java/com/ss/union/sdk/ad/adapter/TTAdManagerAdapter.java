/*
 * Bridges the game SDK's LGAdManager calls onto TTAdSdk. Each public method first checks
 * LGSDK.isSdkInitSuccess, and if that fails it reports through the caller's listener and returns.
 * Loads create a TTAdNative from the application context and relay its results, turning null error
 * messages into empty strings. Show methods post their view work to the main looper: native
 * express views go into the activity's content frame, splash views into the WindowManager, and
 * dislike, skip, click or timeout callbacks take them out again. Strategy splash requests pass an
 * experiment check, then dispatchSplashStrategy reads and writes per-group day state in
 * SdkConfigHolder before possibly calling loadSplashAdOnMainThread.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;
import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.TimeUtils;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 对接穿山甲广告子实现
 */
public class TTAdManagerAdapter implements LGAdManager {
    private static TTAdManagerAdapter instance;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists. The
     * inner test, under the class lock, stops two first callers from each constructing one.
     */
    public static TTAdManagerAdapter getInstance() {
        if (instance == null) {
            synchronized (TTAdManagerAdapter.class) {
                if (instance == null) {
                    instance = new TTAdManagerAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * Before initialization the request fails at once with -204 and the message below. Otherwise a
     * TTAdNative is created for this request from the application context, so the loader holds no
     * reference to a passed Activity. Its callbacks are forwarded unchanged, apart from the
     * null-message case.
     */
    @Override
    public void loadNativeExpressAd(@NonNull Context context, AdSlot adSlot, @NonNull final TTAdNative.NativeExpressAdListener listener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onError(-204, "SDK还未初始化完成");
            }
            return;
        }

        Context applicationContext = context.getApplicationContext();

        TTAdSdk.getAdManager().createAdNative(applicationContext).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {
                String message = s;

                // A null message from the SDK is passed on as an empty string, so the listener
                // never receives null from this path.
                if (message == null) {
                    message = "";
                }
                listener.onError(i, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                listener.onNativeExpressAdLoad(list);
            }
        });
    }

    /**
     * Rendering and view attachment run in a Runnable posted to the main looper, because they
     * touch the activity's view tree. The method returns before the ad is rendered, and results
     * arrive later through the listener.
     */
    @Override
    public void showNativeExpressAd(@NonNull final Activity activity, final TTNativeExpressAd ad, final TTNativeExpressAd.ExpressAdInteractionListener listener,
                                    final TTAdDislike.DislikeInteractionCallback callback) {

        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                // Before initialization nothing has been rendered, so the failure goes out as
                // onRenderFail with a null view and code -204.
                listener.onRenderFail(null, "SDK还未初始化完成", -204);
            }
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // One-element array so onRenderSuccess can store the rendered view and the dislike
                // callbacks, which are separate anonymous classes, can read it. It stays null
                // until onRenderSuccess runs.
                final View[] retV = {null};

                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    /**
                     * 广告点击
                     */
                    @Override
                    public void onAdClicked(View view, int i) {
                        listener.onAdClicked(view, i);
                    }

                    /**
                     * 广告展现
                     */
                    @Override
                    public void onAdShow(View view, int i) {
                        listener.onAdShow(view, i);
                    }

                    /**
                     * 广告渲染失败
                     */
                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        listener.onRenderFail(view, s, i);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        listener.onRenderSuccess(view, width, height);
                        // Stored before attaching, so a later dislike choice removes exactly this
                        // view from the content frame.
                        retV[0] = view;
                        // The SDK reports width and height in dp; DensityUtils.dp2px turns them
                        // into pixels against the activity before they size the FrameLayout
                        // params.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dp2px(activity, width),
                                DensityUtils.dp2px(activity, height));

                        ViewGroup contentFrameLayout = activity.findViewById(android.R.id.content);
                        // If the activity has no content view, the ad is still rendered and
                        // reported as successful but is never attached.
                        if (contentFrameLayout != null) {
                            contentFrameLayout.addView(view, params);
                        }
                    }
                });
                // onSelected and onCancel both forward to the caller first and then remove the
                // rendered view. If the user dismisses before rendering finished, retV[0] is still
                // null and nothing is removed. onRefuse is not forwarded.
                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s) {
                        callback.onSelected(i, s);
                        ViewGroup contentFrameLayout = activity.findViewById(android.R.id.content);
                        if (contentFrameLayout != null) {
                            if (retV[0] != null) {
                                contentFrameLayout.removeView(retV[0]);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();

                        ViewGroup contentFrameLayout = activity.findViewById(android.R.id.content);
                        if (contentFrameLayout != null) {
                            if (retV[0] != null) {
                                contentFrameLayout.removeView(retV[0]);
                            }
                        }
                    }

                    @Override
                    public void onRefuse() {

                    }
                });
                // render() is called only after both the interaction listener and the dislike
                // callback are set, so both are in place before any render result arrives.
                ad.render();
            }
        });
    }

    /**
     * 加载启动页广告
     */
    private void loadSplashAdOnMainThread(@NonNull final Context context, final AdSlot adSlot, @NonNull final TTAdNative.SplashAdListener listener, final int timeout) {

        // This private loader checks SdkManager.isAdSdkInit rather than LGSDK.isSdkInitSuccess.
        // When that check is false it only logs and returns, so the listener receives no callback.
        if (!SdkManager.getInstance().isAdSdkInit()) {
            Log.e("loadSplashAd", "adSdk is not  init ...");
            return;
        }

        // Called off the main thread, it reposts itself to the main looper with the same arguments
        // and returns. The second pass finds itself on the main thread and goes on, so the SDK
        // load always starts there.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadSplashAdOnMainThread(context, adSlot, listener, timeout);
                }
            });

            return;
        }

        Context applicationContext = context.getApplicationContext();

        // The timeout argument is passed straight to loadSplashAd. Each callback, including
        // onTimeout, is relayed one to one, with a null error message swapped for an empty string.
        TTAdSdk.getAdManager().createAdNative(applicationContext).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                String message = s;
                if (message == null) {
                    message = "";
                }
                listener.onError(i, message);
            }

            @Override
            public void onTimeout() {
                listener.onTimeout();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                listener.onSplashAdLoad(ad);
            }
        }, timeout);
    }

    /**
     * Before initialization the listener gets onAdTimeOver, the same signal as a splash that ran
     * to its end, so the caller continues without any splash view being shown.
     */
    @Override
    public void showSplashAd(@NonNull final Activity activity, @NonNull final TTSplashAd splashAd, @NonNull final TTSplashAd.AdInteractionListener listener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onAdTimeOver();
            }
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The splash view goes into its own fullscreen window through the WindowManager,
                // not into the activity layout. If no WindowManager is available, the Runnable
                // returns before adding the view or setting the interaction listener, and the
                // caller gets no callback.
                final View splashView = splashAd.getSplashView();
                final WindowManager systemService = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                final WindowManager.LayoutParams attr = new WindowManager.LayoutParams();
                attr.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;

                if (systemService == null) {
                    return;
                }

                systemService.addView(splashView, attr);

                // Click, skip and time-over each schedule removal of the window view before
                // forwarding; onAdShow only forwards. The removal is posted to the same
                // main-looper handler, so it runs after the current callback returns.
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {

                        TTAdManagerAdapter.this.removeSplashView(handler, systemService, splashView);
                        listener.onAdClicked(view, i);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        listener.onAdShow(view, i);
                    }

                    @Override
                    public void onAdSkip() {
                        TTAdManagerAdapter.this.removeSplashView(handler, systemService, splashView);
                        listener.onAdSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        TTAdManagerAdapter.this.removeSplashView(handler, systemService, splashView);
                        listener.onAdTimeOver();
                    }
                });
            }
        });
    }

    /**
     * Every early exit ends with a single listener call. The error is -204 when the SDK is not
     * initialized, or 1005 with the no_show_splash_ad string when the device is outside the splash
     * experiment or AppLog has no device id. Only in-experiment devices with a non-empty id reach
     * dispatchSplashStrategy.
     */
    @Override
    public void loadStrategySplashAd(@NonNull Context context, @NonNull AdSlot adSlot, int timeout, @NonNull LGStrategySplashAdListener listener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onError(-204, "SDK还未初始化完成");
            }
            return;
        }
        // 闪屏AB策略实验时判断设备号是否存在广告，判断是否在闪屏策略AB实验中，随后判断当前落在的组，逻辑如下
        // B1组 ： 每天一次
        // B3组 ： 多次
        GameSDKOption.SplashAdConfig splashAdConfig = SdkConfigHolder.getInstance().getSplashAdConfig();
        if (splashAdConfig.isInExperiment()) {
            String did = AppLog.getDid();
            // TextUtils.isEmpty treats both null and an empty string as a missing device id.
            if (TextUtils.isEmpty(did)) {
                listener.onError(1005, ResourceHelper.getInstance().getString("no_show_splash_ad"));
                return;
            }
        } else {

            listener.onError(1005, ResourceHelper.getInstance().getString("no_show_splash_ad"));
            return;
        }

        dispatchSplashStrategy(context, adSlot, timeout, listener, splashAdConfig);
    }

    /**
     * 移除当前的splash视图
     */
    private void removeSplashView(Handler handler, final WindowManager systemService, final View splashView) {
        // Posting defers removeView to a later turn of the main looper instead of running it
        // inside the SDK's own callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                systemService.removeView(splashView);
            }
        });
    }

    /**
     * buildAdSlot validates dto and may throw IllegalArgumentException to the caller of
     * loadNativeAd. dto.context is dereferenced only after that validation has passed.
     */
    @Override
    public void loadNativeAd(LGNativeBannerAdDTO dto, @NonNull final NativeAdListener listener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onError(-204, "SDK还未初始化完成");
            }
            return;
        }

        AdSlot slot = buildAdSlot(dto);
        TTAdSdk.getAdManager().createAdNative(dto.context.getApplicationContext()).loadNativeAd(slot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {
                String message = s;
                if (message == null) {
                    message = "";
                }
                listener.onError(i, message);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                DebugLog.log("LightGameLog", "fun_ad 网盟广告", "loadNativeAd() AdLoad");
                // Each TTNativeAd is wrapped in a TTNativeAdAdapter so listeners see only
                // LGNativeAd. A null list from the SDK is delivered as an empty list, never as
                // null.
                List<LGNativeAd> ttNativeAds = new ArrayList<>();
                if (ads != null) {
                    for (TTNativeAd ad : ads) {
                        LGNativeAd lgNativeAd = new TTNativeAdAdapter(ad);
                        ttNativeAds.add(lgNativeAd);
                    }
                }

                listener.onNativeAdLoad(ttNativeAds);
            }
        });
    }

    /**
     * Returns false without calling the ad SDK before initialization; otherwise it returns
     * whatever TTAdSdk reports. A null callback is allowed because it is checked when the
     * exit-install event fires.
     */
    @Override
    public boolean tryShowInstallDialogWhenExit(Context context, final LGExitInstallCallback callback) {
        if (!LGSDK.isSdkInitSuccess()) {
            return false;
        }
        return TTAdSdk.getAdManager().tryShowInstallDialogWhenExit(context, new ExitInstallListener() {
            @Override
            public void onExitInstall() {
                if (callback != null) {
                    callback.onExitInstall();
                }
            }
        });
    }

    /**
     * Validation order is null dto, null context, then empty codeID, each throwing
     * IllegalArgumentException with its own message. Reward videos also need a non-empty userID.
     * dto.expectedImageSize is read without a null check, so it must be set.
     */
    private AdSlot buildAdSlot(LGBaseConfigAdDTO dto) {
        if (dto == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
        }

        if (dto.context == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
        }
        if (TextUtils.isEmpty(dto.codeID)) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
        }

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(dto.codeID)
                .setSupportDeepLink(dto.supDeepLink)
                .setOrientation(dto.videoPlayOrientation)
                .setImageAcceptedSize(dto.expectedImageSize.width, dto.expectedImageSize.height);

        // Express ads always get an accepted view size of 500 by 500, whatever the dto asks for.
        if (dto.isExpressAd) {
            //用于设置返回模板时图片广告的大小限制
            //x-个dp,y-个dp
            builder.setExpressViewAcceptedSize(500, 500);
        }

        // The casts require dto.type to match the subclass: a TYPE_BANNER dto must be an
        // LGNativeBannerAdDTO, and a TYPE_REWARD_VIDEO dto an LGRewardVideoAdDTO, or a
        // ClassCastException is thrown. Any other type keeps only the common fields set above.
        switch (dto.type) {
            case TYPE_BANNER:
                LGNativeBannerAdDTO bannerAdDTO = (LGNativeBannerAdDTO) dto;
                builder.setAdCount(bannerAdDTO.requestAdCount);
                //Banner广告
                builder.setNativeAdType(LGBaseConfigAdDTO.Type.TYPE_BANNER.getType());

                break;
            case TYPE_REWARD_VIDEO: {

                LGRewardVideoAdDTO rewardVideoAdDTO = (LGRewardVideoAdDTO) dto;
                // 用户的标识（一般是userID）
                if (TextUtils.isEmpty(rewardVideoAdDTO.userID)) {
                    throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
                }
                builder.setUserID(rewardVideoAdDTO.userID);
                builder.setRewardName(rewardVideoAdDTO.rewardName);
                builder.setRewardAmount(rewardVideoAdDTO.rewardAmount);
                // 与激励视频相关的信息，这里向媒体透传了基本的激励信息
                builder.setMediaExtra(rewardVideoAdDTO.extra);
                break;
            }
            default:
                break;
        }

        DebugLog.log("LightGameLog", "fun_ad 网盟广告", "codeID:" + dto.codeID + ",height:" + dto.expectedImageSize.height + ",width:" + dto.expectedImageSize.width);

        return builder.build();
    }

    /**
     * 根据闪屏组数，来决定是否需要展现广告以及广告如何展现
     */
    private void dispatchSplashStrategy(@NonNull Context context, @NonNull AdSlot adSlot, int timeout, @NonNull LGStrategySplashAdListener listener, GameSDKOption.SplashAdConfig splashAdConfig) {
        // Routing by group: B1 loads only when its stored time is not from the same day; B2 loads
        // on the first request of a day and answers later requests with a counted message; B3
        // loads on every request; any other group gets triggerSplashStrategy 1001 and no load.
        switch (splashAdConfig.getAdGroup()) {
            case B1: {
                long lastTime = SdkConfigHolder.getInstance().getB1LastTime();
                long currentTime = System.currentTimeMillis();
                // If the saved B1 time falls on the same day as now, the listener gets 1002 with
                // the B1 message. Otherwise the ad loads and the time is saved right after the
                // load is requested, so a load that later fails still counts for that day.
                if (TimeUtils.isSameDay(currentTime, lastTime)) {
                    listener.triggerSplashStrategy(1002, ResourceHelper.getInstance().getString("splash_ad_b1_group_message"));
                } else {
                    this.loadSplashAdOnMainThread(context, adSlot, listener, timeout);
                    SdkConfigHolder.getInstance().saveB1Time();
                }

            }
            break;
            case B2: {
                long lastTime = SdkConfigHolder.getInstance().getB2LastTime();
                long currentTime = System.currentTimeMillis();
                // On a new day the counter is reset before it is read, so the first request of
                // each day is checked against the reset value.
                if (!TimeUtils.isSameDay(currentTime, lastTime)) {
                    //如果不是同一天,则需要重置B2Count
                    SdkConfigHolder.getInstance().resetB2Count();
                }

                int b2Count = SdkConfigHolder.getInstance().getB2Count();
                // A zero count loads the ad, saves the B2 time and increments the count. Any other
                // count is incremented too, and the value returned by incrementB2Count is
                // formatted into the B2 message, so each later request that day shows a new count.
                if (b2Count == 0) {
                    this.loadSplashAdOnMainThread(context, adSlot, listener, timeout);
                    SdkConfigHolder.getInstance().saveB2Time();
                    SdkConfigHolder.getInstance().incrementB2Count();
                } else {
                    int count = SdkConfigHolder.getInstance().incrementB2Count();
                    listener.triggerSplashStrategy(1003, String.format(ResourceHelper.getInstance().getString("splash_ad_b2_group_message"), count));
                }

            }

            break;
            case B3: {
                // B3 loads on every request and reads or writes no stored time or count.
                this.loadSplashAdOnMainThread(context, adSlot, listener, timeout);
            }
            break;
            default: {
                listener.triggerSplashStrategy(1001, ResourceHelper.getInstance().getString("splash_ad_a_group_message"));
            }
        }
    }
}
