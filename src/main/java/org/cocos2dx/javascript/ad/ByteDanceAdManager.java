/*
 * Connects the game layer to the ByteDance ad SDK: it initializes the SDK, then loads and shows
 * rewarded video, full-screen video, banner and splash ads. Each outcome goes back to the game as
 * a named string event through ADCallBack.AdListen. All state lives in static fields. The initSdk
 * flag gates the load methods, and loaded ads and views are cached in fields so that the show
 * methods act on whatever the most recent load stored. Calls must follow the order init, then
 * load, then show, and SDK and view work is posted to the UI thread with runOnUiThread.
 */
package org.cocos2dx.javascript.ad;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.Util.UIUtils;

public class ByteDanceAdManager {
    /**
     * Created inside initTTAdSDK just before initSdk turns true, and used by every request method
     * to issue ad loads.
     */
    private static TTAdNative ttAdNative;
    /**
     * Turns true only after a successful init. After that, further initTTAdSDK calls report
     * "InitSDK" "1" at once without initializing again.
     */
    private static boolean initSdk = false;

    /**
     * Holds the most recent rewarded ad from loadAd, and showAd plays it. Only a later successful
     * load reassigns it, and nothing in this class resets it to null.
     */
    private static TTRewardVideoAd mttRewardVideoAd;
    private static TTFullScreenVideoAd mttFullScreenVideoAd;

    /**
     * Holds the splash container. loadSplashAd sets it, and onAdSkip and onAdTimeOver reset it to
     * null.
     */
    private static RelativeLayout mSplashContainer;
    /**
     * Shared by the banner path and the splash express path, so whichever ad arrived last
     * overwrites it.
     */
    private static TTNativeExpressAd mTTAd;
    /**
     * Shared by the rewarded download listener and the splash express download listener. The
     * rewarded onIdle sets it back to false.
     */
    private static boolean mHasShowDownloadActive = false;

    /**
     * Holds the banner container. It is looked up once, on the first loadBannerAd call, and is
     * reused by every later banner load whatever code id they pass.
     */
    private static RelativeLayout mExpressContainer;
    /**
     * Tells loadBannerAd whether the container already exists, so it is created only on the first
     * call.
     */
    private static boolean initBannerLayout = false;
    /**
     * Holds the banner view after a successful render, until showBannerAd attaches it or a close
     * or reload clears it.
     */
    private static View bannerAdView;

    /**
     * Posts the init to the UI thread and returns before the init has run. Callers must therefore
     * wait for the "InitSDK" event with "1" before calling any load method. A repeated call after
     * success answers "1" straight away.
     */
    public static void initTTAdSDK(String ttAdAppId, String ttAdAppName) {
        if (ByteDanceAdManager.initSdk) {
            ADCallBack.AdListen("InitSDK", "1");
            return;
        }
        Log.v(MIConst.DDZTag, "ttAdAppId = " + ttAdAppId + "; ttAdAppName = " + ttAdAppName);

        // 确保在主线程初始化
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // step1:初始化sdk
                    TTAdConfig config = new TTAdConfig.Builder()
                            .appId(ttAdAppId)
                            .useTextureView(false)
                            .appName(ttAdAppName)
                            .titleBarTheme(1)
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                            .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                            .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                            .supportMultiProcess(false) //是否支持多进程
                            .build();
                    // The SDK is initialized first, then permissions are requested, then the
                    // ad-native object is created, all on one UI-thread pass.
                    TTAdSdk.init(AppActivity.Get(), config);
                    Log.v(MIConst.DDZTag, "levin init method invoke complete");
                    //step2:申请部分权限，如read_phone_state
                    RequestPermissions();
                    Log.v(MIConst.DDZTag, "levin init method invoke complete 111");
                    //step3:创建TTAdNative对象
                    ttAdNative = TTAdSdk.getAdManager().createAdNative(AppActivity.getContext());
                    Log.v(MIConst.DDZTag, "levin init method invoke complete 222");

                    // Set only after ttAdNative is assigned, so a true flag means the load methods
                    // have an ad-native object to call.
                    initSdk = true;
                    ADCallBack.AdListen("InitSDK", "1");
                } catch (Exception e) {
                    // An exception from any of the three steps lands here. initSdk stays false, so
                    // a later initTTAdSDK call tries the whole sequence again.
                    ADCallBack.AdListen("InitSDK", "0");
                    Log.e(MIConst.DDZTag, "initByteDanceSdk error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns with no event when the SDK is not initialized. When no rewarded ad has been loaded,
     * it only logs, so the game receives no reply in either case.
     */
    public static void showAd()
    {
        Log.v(MIConst.DDZTag, "native showAd invoke");
        if(!initSdk)
        {
            return;
        }
        Log.v(MIConst.DDZTag, "native showAd invoke initsdk is true");

        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mttRewardVideoAd != null) {
                        Log.v(MIConst.DDZTag, "native showAd mttRewardVideoAd is not null");
                        mttRewardVideoAd.showRewardVideoAd(AppActivity.Get());
                    } else {
                        Log.v(MIConst.DDZTag, "showAd mttRewardVideoAd is null");
                    }
                } catch (Exception e) {
                    Log.e(MIConst.DDZTag, "ByteDanceAdManager showAd:"+e.getMessage());
                }
            }
        });
    }

    /**
     * Requests a rewarded video, and results arrive later through the listener as events. The
     * returned onRewardVideoAdLoad stores the ad, while onAdLoaded "Cached" fires when the video
     * is cached. The game should wait for that event before calling showAd. When the SDK is not
     * initialized, the method returns with no event.
     */
    public static void loadAd(String adId) {
        try {
            if(!initSdk)
            {
                return;
            }
            // The reward name, reward amount, user id and extra string are fixed values that the
            // SDK passes along for reward verification.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setUserID("user123")//用户id
                    .setMediaExtra("media_extra") //附加参数，可选
                    .setOrientation(2) //期望视频的播放方向
                    .build();
            //step5:请求广告，对请求回调的广告作出处理
            ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    // Code and message are packed into one string. For example, code 3 with
                    // message "x" gives "code:3,message:x".
                    ADCallBack.AdListen("onError", "code:" + code + ",message:" + message);
                }

                @Override
                public void onRewardVideoCached() {
                    // This is the event the game waits for before calling showAd, because it
                    // signals that the video itself is cached.
                    ADCallBack.AdListen("onAdLoaded","Cached");
                }

                //视频广告素材加载到，如title,视频url等，不包括视频文件
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // Replaces any earlier ad, and the interaction and download listeners below
                    // are attached to the new one.
                    mttRewardVideoAd = ad;
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        //视频广告展示回调
                        @Override
                        public void onAdShow() {
                            ADCallBack.AdListen("onAdShow","onAdShow");
                        }

                        /**
                         * 视频广告的点击回调
                         */
                        @Override
                        public void onAdVideoBarClick() {
                            ADCallBack.AdListen("onAdVideoBarClick","onAdVideoBarClick");
                        }

                        //视频广告关闭回调
                        @Override
                        public void onAdClose() {
                            // A close is always reported as "1", whether or not the video was
                            // watched through. The reward outcome comes separately through
                            // onRewardVerify.
                            ADCallBack.AdListen("onAdClose","1");
                        }

                        //视频广告播放完成回调
                        @Override
                        public void onVideoComplete() {
                            ADCallBack.AdListen("onVideoComplete","onVideoComplete");
                        }

                        @Override
                        public void onVideoError() {
                            ADCallBack.AdListen("onVideoError","onVideoError");
                        }

                        /**
                         * 视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount:奖励数量，rewardName:奖励名称
                         */
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int errorCode,String errorMsg) {
                            // errorCode and errorMsg are not forwarded, and no separator precedes
                            // rewardName. For example, true, 3, "金币" gives
                            // "rewardVerify:true,rewardAmount:3rewardName:金币".
                            ADCallBack.AdListen("onRewardVerify","rewardVerify:"+rewardVerify+",rewardAmount:"+rewardAmount+"rewardName:"+rewardName);
                        }

                        @Override
                        public void onSkippedVideo() {
                            ADCallBack.AdListen("onSkippedVideo","onSkippedVideo");
                        }
                    });

                    // The download callbacks only log and track the shared flag, and send no
                    // events to the game.
                    mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            // Resetting here lets the next onDownloadActive set the flag again,
                            // for this listener and for the splash express one.
                            mHasShowDownloadActive = false;
                            Log.v(MIConst.DDZTag, "TTadManager onIdle");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.v(MIConst.DDZTag, "TTadManager onDownloadActive");
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.v(MIConst.DDZTag, "TTadManager onDownloadPaused");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.v(MIConst.DDZTag, "TTadManager onDownloadFailed");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.v(MIConst.DDZTag, "TTadManager onDownloadFinished");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.v(MIConst.DDZTag, "TTadManager onInstalled");
                        }
                    });
                }
            });
        }
        catch (Exception e)
        {
            Log.e(MIConst.DDZTag, "ByteDanceAdManager loadAd error:"+e.getMessage());
        }
    }

    /**
     * Loads a full-screen video with the same slot settings as loadAd and reports through the
     * ADConst event names. When the SDK is not initialized, it returns silently. Exceptions here
     * are only printed, with no event to the game.
     */
    public static void loadInterAd(String adId)
    {
        try {
            if(!initSdk)
            {
                return;
            }
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setUserID("user123")//用户id
                    .setMediaExtra("media_extra") //附加参数，可选
                    .setOrientation(2) //期望视频的播放方向
                    .build();

            //请求全屏视频广告，对请求回调的广告作出处理
            ttAdNative.loadFullScreenVideoAd(adSlot,  new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Only the message is forwarded, not the numeric code.
                    ADCallBack.AdListen(ADConst.OnInterAdError, message);
                }

                @Override
                public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                    // Stored on load, before the cached callback, so by the time OnInterAdLoaded
                    // fires showInterAd will find a non-null ad.
                    mttFullScreenVideoAd = ad;
                    mttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            ADCallBack.AdListen(ADConst.OnInterAdShow,ADConst.OnInterAdShow);
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            ADCallBack.AdListen(ADConst.OnInterAdClick, ADConst.OnInterAdClick);
                        }

                        @Override
                        public void onAdClose() {
                            ADCallBack.AdListen(ADConst.OnInterAdClose, ADConst.OnInterAdClose);
                        }

                        @Override
                        public void onVideoComplete() {
                            ADCallBack.AdListen(ADConst.OnInterAdComplete, ADConst.OnInterAdComplete);
                        }

                        // A skip produces no event. The game sees only the OnInterAdClose that
                        // follows.
                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                }

                @Override
                public void onFullScreenVideoCached() {
                    // The game should treat this event, not the load callback, as the signal that
                    // the ad can be shown.
                    ADCallBack.AdListen(ADConst.OnInterAdLoaded,ADConst.OnInterAdLoaded);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showAd for the full-screen ad. It gives no reply to the game when uninitialized or
     * when nothing has been loaded.
     */
    public static void showInterAd()
    {
        Log.v(MIConst.DDZTag, "native showAd invoke");
        if(!initSdk)
        {
            return;
        }
        Log.v(MIConst.DDZTag, "native showAd invoke initsdk is true");

        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mttFullScreenVideoAd != null) {
                        Log.v(MIConst.DDZTag, "native showAd mttInteractionAd is not null");
                        mttFullScreenVideoAd.showFullScreenVideoAd(AppActivity.Get());
                    } else {
                        Log.v(MIConst.DDZTag, "showAd mttInteractionAd is null");
                    }
                } catch (Exception e) {
                    Log.e(MIConst.DDZTag, "ByteDanceAdManager showAd:"+e.getMessage());
                }
            }
        });
    }

   /**
    * Called from the init runnable, so it runs on the UI thread. All missing permissions are asked
    * for in one request with request code 1, and the answer arrives through the activity's
    * permission-result callback.
    */
   public static void RequestPermissions() {

        Context context = AppActivity.getContext();
       String[] PERMISSIONS_STORAGE = {
               Manifest.permission.READ_PHONE_STATE,
               Manifest.permission.INTERNET,
               Manifest.permission.ACCESS_NETWORK_STATE,
               Manifest.permission.WRITE_EXTERNAL_STORAGE,
               Manifest.permission.ACCESS_WIFI_STATE,
               Manifest.permission.ACCESS_COARSE_LOCATION,
               Manifest.permission.REQUEST_INSTALL_PACKAGES,
               Manifest.permission.GET_TASKS,
       };
       // Collects only the permissions not yet granted, so already granted ones are not asked for
       // again.
       List<String> mPermissionList = new ArrayList<>();
       for(String perName : PERMISSIONS_STORAGE)
       {
           int per = ContextCompat.checkSelfPermission(context,perName);
           // Below Android O, REQUEST_INSTALL_PACKAGES is requested like the rest. From O onward,
           // it is left out of the runtime request.
           if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
           {
               if(per != PackageManager.PERMISSION_GRANTED)
               {
                   mPermissionList.add(perName);
               }
           }
           else {
               if(per != PackageManager.PERMISSION_GRANTED &&
                       perName != Manifest.permission.REQUEST_INSTALL_PACKAGES)
               {
                   mPermissionList.add(perName);
               }
           }
       }
       String[] mPermission = new String[mPermissionList.size()];
       mPermissionList.toArray(mPermission);
       // When every permission is already granted, the array is empty and no request is made.
       if(mPermission.length > 0) {
           ActivityCompat.requestPermissions(AppActivity.Get(), mPermission, 1);
       }
   }

    /**
     * Works only after a banner has rendered. Before that it reports onBannerAdError "7901", and
     * an exception while posting reports "7900".
     */
    public static void showBannerAd() {
        try {
            // Checked here first so the game gets the error at once, instead of a silently skipped
            // runnable.
            if (bannerAdView != null) {
                AppActivity.Get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //二次刷新素材的时候，需要销毁前面的广告
                        if (bannerAdView != null) {
                            // The container is emptied before adding, so it holds exactly one
                            // banner view and repeated show calls do not stack views.
                            mExpressContainer.removeAllViews();
                            bannerAdView.setVisibility(View.VISIBLE);
                            mExpressContainer.addView(bannerAdView);
                        }
                    }
                });
            } else {
                // Reached when no banner has rendered yet, or after closeBannerAd or a new
                // loadBannerAd cleared the view.
                ADCallBack.AdListen("onBannerAdError", "7901");
            }
        }
        catch (Exception e)
        {
            ADCallBack.AdListen("onBannerAdError", "7900");
        }
    }

    /**
     * mExpressContainer is only set by the first loadBannerAd call. Before any banner load there
     * is no container to clear, and only the close is reported.
     */
    public static void closeBannerAd() {
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //二次刷新素材的时候，需要销毁前面的广告
                if (mExpressContainer != null) {
                    mExpressContainer.removeAllViews();
                }
                // After this, showBannerAd reports "7901" until a new load renders another banner.
                bannerAdView = null;
                ADCallBack.AdListen("onBannerAdClose", "1");
            }
        });
    }

    /**
     * bannerCodeId must be a decimal integer string, because it also serves as the container's
     * view id. A non-numeric id throws NumberFormatException inside the posted runnable. Returns
     * with no event when the SDK is not initialized.
     */
    public static void loadBannerAd(final String bannerCodeId) {
        if (!initSdk) {
            return;
        }
        // On a reload, the old view is dropped and the container is emptied before the new
        // request. This way a stale banner cannot be shown while the new one is loading.
        if (initBannerLayout) {
            AppActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //二次刷新素材的时候，需要销毁前面的广告
                    bannerAdView = null;
                    // Clears the banner on screen right away, so the banner disappears until the
                    // new one renders and showBannerAd attaches it.
                    mExpressContainer.removeAllViews();
                    loadBannerAdMain(bannerCodeId);
                }
            });
        } else {
            AppActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(MIConst.compositeTag, "AdmobManager initAd loadAd()");
                    // Parsed here, on the UI thread, because the same number is used both to
                    // create the container and to find it.
                    int adID = Integer.parseInt(bannerCodeId);
                    AppActivity.Get().addBannerAdContainer(adID);
                    //二次刷新素材的时候，需要销毁前面的广告
                    bannerAdView = null;
                    // Found by the id that addBannerAdContainer was just given, which is why this
                    // lookup must come after that call.
                    mExpressContainer = (RelativeLayout)AppActivity.Get().findViewById(adID);
                    initBannerLayout = true;
                    loadBannerAdMain(bannerCodeId);
                }
            });
        }
    }

    /**
     * Runs on the UI thread, from loadBannerAd. It requests one express banner sized 640 by 100
     * dp. onBannerAdLoaded is sent only after the ad renders, not when the request returns.
     */
    private static void loadBannerAdMain(String bannerCodeId) {
        // The same 640 by 100 size is used for the express view and for the image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerCodeId)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(640, 100) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 100)
                .build();
        //step5:请求广告，调用Banner广告异步加载接口
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                ADCallBack.AdListen("onBannerAdError", String.valueOf(code));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A successful request that returns no ads is reported with the code "7902".
                if(ads == null || ads.size() == 0) {
                    Log.v(MIConst.DDZTag,"bannerAd load 没有广告");
                    ADCallBack.AdListen("onBannerAdError", String.valueOf(7902));
                    return;
                }
                AppActivity.Get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first ad is used, which matches the ad count of 1 requested
                        // above.
                        mTTAd = ads.get(0);
                        // 30 * 1000 = 30000 ms, which sets the banner's carousel interval to 30
                        // seconds.
                        mTTAd.setSlideIntervalTime(30 * 1000);
                        bindAdListener(mTTAd);
                        mTTAd.render();
                    }
                });
            }
        });
    }

    /**
     * On render success the view is only stored, not attached. showBannerAd attaches it. Clicks
     * are logged but not reported.
     */
    private static void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.v(MIConst.DDZTag,"bannerAd 广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.v(MIConst.DDZTag,"bannerAd 广告展示");
                ADCallBack.AdListen("onBannerAdShow", "onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.v(MIConst.DDZTag,"bannerAd 广告加载失败: code = " + code + ", msg= " + msg );
                ADCallBack.AdListen("onBannerAdError", String.valueOf(code));
            }

            @Override
            public void onRenderSuccess(final View view, float width, float height) {
                Log.v(MIConst.DDZTag,"width = " + width + ", height = " + height);
                AppActivity.Get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        // Stored on the UI thread, the same thread that showBannerAd and
                        // closeBannerAd use to read and clear this field.
                        bannerAdView = view;
                        ADCallBack.AdListen("onBannerAdLoaded","Cached");
                    }
                });
            }
        });
        //dislike设置
        bindDislike(ad,false);
        if(ad.getInteractionType() != 4){
            return;
        }
    }

    /**
     * 设置广告的不喜欢回调，选择后关闭Banner
     */
    private static void bindDislike(TTNativeExpressAd ad, boolean isShowDislikeButton) {
        ad.setDislikeCallback(AppActivity.Get(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // Choosing any dislike option goes through the same path as a close requested by
                // the game, so the game receives onBannerAdClose.
                closeBannerAd();
            }

            @Override
            public void onCancel() {
            }
            @Override
            public void onRefuse() {
            }
        });
    }


    /**
     * Creates the splash container whether or not the SDK is initialized. If it is not,
     * loadSplashAdMain returns without any event.
     */
    public static void loadSplashAd(final String mCodeId) {
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(MIConst.compositeTag, "loadSplashAd initAd loadAd() adId：" + mCodeId);
                // mCodeId must be a decimal integer string, because it becomes the container's
                // view id.
                int adID = Integer.parseInt(mCodeId);
                AppActivity.Get().addSplashAdContainer(adID);
                mSplashContainer = (RelativeLayout) AppActivity.Get().findViewById(adID);
                loadSplashAdMain(mCodeId);
            }
        });
    }


    /**
     * Requests a screen-sized interaction express ad and shows it as soon as it renders. Load and
     * render errors are only logged.
     */
    private static void loadSplashExpressAd(String mCodeId) {
        // Width comes from the screen width in dp and height from UIUtils.getHeight, and both are
        // passed as the accepted express view size.
        float expressViewWidth = UIUtils.getScreenWidthDp(AppActivity.Get());
        float expressViewHeight = UIUtils.getHeight(AppActivity.Get());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .build();
        //step5:请求广告，调用插屏模板广告异步请求接口，加载到广告后开始渲染
        ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(MIConst.compositeTag, "开屏广告 onError");
                Log.d(MIConst.compositeTag, String.valueOf(message));
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d(MIConst.compositeTag, "开屏广告 ： adLoaded");
                if (ads == null || ads.size() == 0){
                    return;
                }
                // Overwrites the shared field. The render-success callback then shows whatever
                // mTTAd holds when it fires.
                mTTAd = ads.get(0);
                bindSplashAdListener(mTTAd);
                mTTAd.render();  //调用render开始渲染广告
            }
        });
    }

    /**
     * A dismiss becomes onSplashAdClose and a show becomes onSplashAdShow. A render success
     * triggers the display, and clicks and render failures are only logged.
     */
    private static void bindSplashAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                Log.d(MIConst.compositeTag, "开屏广告 ： 广告关闭");
                ADCallBack.AdListen("onSplashAdClose", "onAdClose");
            }

            @Override
            public void onAdClicked(View view, int type) {
                Log.d(MIConst.compositeTag, "开屏广告 ： 广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(MIConst.compositeTag, "开屏广告 ： 广告展示");
                ADCallBack.AdListen("onSplashAdShow", "onAdShow");
            }
            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d(MIConst.compositeTag, msg + "开屏广告 渲染失败 code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(MIConst.compositeTag, "开屏广告 渲染成功");
                // Shows mTTAd, the shared field, rather than the view passed to this callback.
                mTTAd.showInteractionExpressAd(AppActivity.Get());
            }
        });
        // The download listener is attached only when getInteractionType() returns 4. For any
        // other value, the method ends here.
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.d(MIConst.compositeTag, "开屏广告 点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag is shared with the rewarded download listener, so this logs at most
                // once until the rewarded onIdle resets it.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    Log.d(MIConst.compositeTag, "开屏广告 下载中，点击暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(MIConst.compositeTag, "开屏广告 下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(MIConst.compositeTag, "开屏广告 下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(MIConst.compositeTag, "开屏广告 安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(MIConst.compositeTag, "开屏广告 点击安装");
            }
        });
    }



    /**
     * Returns with no event when the SDK is not initialized or no container is present. The
     * request has a 4000 ms timeout. Errors, timeouts and a normal countdown end are all reported
     * as onSplashAdClose, so the game can continue the same way in each case. A skip is reported
     * as onSplashAdSkip.
     */
    public static void loadSplashAdMain(String codeId) {
        if (!initSdk) {
            return;
        }
        Log.d(MIConst.compositeTag, "加载开屏广告:" + codeId);
        UIUtils.getScreenWidthDp(AppActivity.Get());
        UIUtils.getHeight(AppActivity.Get());
        //step4:创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The container is null if this public method is called without loadSplashAd first, or
        // again after a skip or time-over cleared it.
        if(mSplashContainer == null){
            Log.d(MIConst.compositeTag, "mSplashContainer is null");
            return;
        }
        //step5:请求广告，调用开屏广告异步请求接口，对请求回调的广告作出处理
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d(MIConst.compositeTag, "开屏广告 onError");
                Log.d(MIConst.compositeTag, String.valueOf(message));
                ADCallBack.AdListen("onSplashAdClose", "onAdClose");
            }

            @MainThread
            @Override
            public void onTimeout() {
                Log.d(MIConst.compositeTag, "开屏广告 onTimeout");
                ADCallBack.AdListen("onSplashAdClose", "onAdClose");
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(MIConst.compositeTag, "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // If the SDK returns no view, nothing is attached, but the listeners below are
                // still bound.
                if (view != null && mSplashContainer != null) {
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(MIConst.compositeTag, "开屏广告点击:" + "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(MIConst.compositeTag, "开屏广告展示:" + "onAdShow");
                        ADCallBack.AdListen("onSplashAdShow", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(MIConst.compositeTag, "开屏广告跳过:" + "onAdSkip");
                        // Emptying the container and setting it to null means the next splash
                        // needs loadSplashAd again to recreate the container.
                        mSplashContainer.removeAllViews();
                        mSplashContainer = null;
                        ADCallBack.AdListen("onSplashAdSkip", "onAdSkip");
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(MIConst.compositeTag, "开屏广告倒计时结束:" + "onAdTimeOver");
                        mSplashContainer.removeAllViews();
                        mSplashContainer = null;
                        ADCallBack.AdListen("onSplashAdClose", "onAdClose");
                    }
                });
                // The download listener is attached only when getInteractionType() returns 4.
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // This flag belongs to this listener alone, unlike the shared
                        // mHasShowDownloadActive. It makes "下载中..." appear once for each splash
                        // ad.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                Log.d(MIConst.compositeTag, "下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(MIConst.compositeTag, "下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(MIConst.compositeTag, "下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, 4000);
    }
}
