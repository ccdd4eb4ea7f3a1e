/*
 * Drives rewarded video through the LGSDK mediation service and reports each step to JavaScript
 * through ADCallBack. initOhayooAdSDK sets initSdk once the SDK's success callback fires, and
 * loadAd and showAd do nothing until then. loadAd requests one ad and holds isLoadingAd until a
 * load callback arrives, storing the result in rewardVideoAd. showAd plays that ad, and its
 * callbacks clear rewardVideoAd, so each show needs a fresh loadAd. loadAd touches the shared
 * static state on the calling thread, showAd on the UI thread, and the callbacks wherever the SDK
 * delivers them.
 */
package org.cocos2dx.javascript.ad;

import android.Manifest;
import android.util.Log;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.model.PrivacyTime;
import com.ss.union.login.sdk.callback.LGPrivacyPolicyCallback;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.sdk.ad_mediation.LGMediationAdService;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdBaseConfigAdDTO;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdRewardVideoAd;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class OhayooAdManager {

    private static final String TAG = "OhayooAdManager";

    /**
     * Becomes true only in the init success callback; only the init exception path sets it back to
     * false.
     */
    private static boolean initSdk;


    /**
     * Guards against overlapping loads; it is set after loadRewardVideoAd is issued and cleared by
     * each of that listener's three callbacks.
     */
    private static boolean isLoadingAd;
    /**
     * The one ad ready to show; each successful load replaces it, and the show, error, reward and
     * skip callbacks null it.
     */
    private static LGMediationAdRewardVideoAd rewardVideoAd;
    private static RelativeLayout mSplashContainer;


    public static void initOhayooAdSDK(final String appID, final String appName){
        // After a successful init, a repeat call answers "1" at once and does not initialize
        // again; a call made before the success callback fires starts init again.
        if(initSdk){
            ADCallBack.AdListen(ADConst.InitSDK, "1");
            return;
        }

        Log.v(TAG, "ttAdAppId = " + appID + "; ttAdAppName = " + appName);
        // The builder and LGSDK.init run on the UI thread, and the result reaches JavaScript only
        // through the callbacks below, as status InitSDK with param "1" or "0".
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    LGConfig lgConfig = new LGConfig.Builder()
                            .appID(appID)
                            .loginMode(-1)  //### 初始化登录模式
                            .mChannel("test")
                            .appName(appName)
                            .appCompanyName("Example Studio Co.")   //### 设置公司名称
                            .appPrivacyTime(new PrivacyTime(2012, 1, 8), new PrivacyTime(2012, 11, 18))//### 设置隐私时间
                            .appCompanyRegisterAddress("Example District") //### 设置注册地址
                            .debug(false)
                            .requestNickSystem(false)
                            .build();

                    LGSDK.init(AppActivity.Get().getApplicationContext(),lgConfig);

                    // After the user accepts the privacy policy, the SDK is handed this list of
                    // permissions to request: storage read and write, and coarse and fine
                    // location.
                    LGSDK.setPrivacyPolicyCallback(new LGPrivacyPolicyCallback() {
                        @Override
                        public List<String> onUserAgree() {
                            // 用户同意隐私政策后需要申请的权限
                            List<String> needPermissionList = new ArrayList<>();
                            needPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            needPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                            needPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                            needPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                            return needPermissionList;
                        }
                    });

                    // Success arrives asynchronously, so initSdk flips here rather than when
                    // LGSDK.init returns.
                    LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
                        @Override
                        public void onInitSuccess() {
                            Log.d(TAG, "onSdkInitSuccess");
                            initSdk = true;
                            ADCallBack.AdListen(ADConst.InitSDK, "1");
                        }
                    });
                } catch (Exception e){
                    // Only exceptions thrown while configuring reach this path; no SDK failure
                    // callback is registered.
                    ADCallBack.AdListen(ADConst.InitSDK, "0");
                    initSdk = false;
                    Log.e(TAG, "initByteDanceSdk error:" + e.getMessage());
                }
            }
        });
    }


    /**
     * Plays the stored rewarded video if one is ready. Otherwise it returns without notifying
     * JavaScript, so the game should wait for OnAdLoaded before calling it.
     */
    public static void showAd() {
        Log.v(TAG, "native showAd invoke" );
        if (!initSdk) {
            return;
        }
        Log.v(TAG, "native showAd invoke initsdk is true" );

        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Showing is refused while a load is in flight, even if an earlier ad is still
                    // stored.
                    if (isLoadingAd) {
                        Log.v(TAG, "native showAd is LoadingAd" );
                        return;
                    }


                    if (rewardVideoAd == null || !rewardVideoAd.isReady()) {
                        Log.v(TAG, "native showAd is LoadingAd" );
                        return;
                    }


                    // The callback is attached on each show, just before playing, so it always
                    // belongs to the ad being shown.
                    rewardVideoAd.setInteractionCallback(new LGMediationAdRewardVideoAd.InteractionCallback() {
                        @Override
                        public void onRewardedAdShow() {
                            //激励视频广告曝光
                            Log.e(TAG, "RewardVideoAd show");
                            // Cleared on exposure so a second showAd cannot replay the same ad;
                            // loadAd must run again first.
                            rewardVideoAd = null;
                            ADCallBack.AdListen(ADConst.OnAdShow, ADConst.OnAdShow);
                        }
                        @Override
                        public void onRewardClick() {
                            //当出现 下载应用时 的dialog 时候会有这个回调
                            Log.e(TAG, "RewardVideoAd bar click");
                            ADCallBack.AdListen(ADConst.OnAdVideoBarClick, ADConst.OnAdVideoBarClick);
                        }
                        @Override
                        public void onRewardedAdClosed() {
                            // 激励视频广告关闭
                            Log.e(TAG, "RewardVideoAd close");
                            // Close always reports "1"; whether the reward was earned is reported
                            // separately through OnRewardVerify.
                            ADCallBack.AdListen(ADConst.OnAdClose, "1");
                        }
                        @Override
                        public void onVideoComplete() {
                            Log.e(TAG, "RewardVideoAd complete");
                            ADCallBack.AdListen( ADConst.OnVideoComplete, ADConst.OnVideoComplete );
                        }
                        @Override
                        public void onVideoError() {
                            Log.e(TAG, "RewardVideoAd error");
                            rewardVideoAd = null;
                            ADCallBack.AdListen(ADConst.OnVideoError,  ADConst.OnVideoError );
                        }
                        @Override
                        public void onRewardVerify(boolean rewardVerify, float rewardAmount, String rewardName) {
                            Log.e(TAG, "RewardVideoAd verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                            rewardVideoAd = null;
                            // Example: with rewardVerify true, rewardAmount 3.0 and rewardName R,
                            // the param is "rewardVerify:true,rewardAmount:3.0rewardName:R".
                            ADCallBack.AdListen( ADConst.OnRewardVerify, "rewardVerify:"+rewardVerify +",rewardAmount:"+rewardAmount+"rewardName:"+rewardName);
                        }
                        @Override
                        public void onSkippedVideo() {
                            Log.e(TAG, "RewardVideoAd onSkippedVideo");
                            rewardVideoAd = null;
                            // This status is a string literal rather than an ADConst field.
                            ADCallBack.AdListen("onSkippedVideo",   "onSkippedVideo" );
                        }
                    });

                    // Exceptions from setting up or showing the ad are only logged; JavaScript
                    // gets no event.
                    rewardVideoAd.showRewardVideoAd(AppActivity.Get());
                } catch (Exception e) {
                    Log.e(TAG, "ByteDanceAdManager showAd:" + e.getMessage());
                }
            }
        });
    }


    /**
     * Starts one rewarded-video load for codeID. It returns silently when the SDK is not
     * initialized or a load is already running.
     */
    public static void loadAd(final String codeID) {
        try {
            if (!initSdk) {
                return;
            }
            if (isLoadingAd) {
                return;
            }

            LGMediationAdRewardVideoAdDTO lgMediationAdRewardVideoAdDTO = new LGMediationAdRewardVideoAdDTO();
            lgMediationAdRewardVideoAdDTO.context = AppActivity.Get();
            lgMediationAdRewardVideoAdDTO.codeID = codeID;
            // The same user ID, reward name, reward amount of 3 and extra string are sent with
            // every request, whatever codeID is.
            lgMediationAdRewardVideoAdDTO.userID = "user123";
            lgMediationAdRewardVideoAdDTO.rewardName = "金币";
            lgMediationAdRewardVideoAdDTO.rewardAmount = 3;
            lgMediationAdRewardVideoAdDTO.videoPlayOrientation = 2;
            lgMediationAdRewardVideoAdDTO.supDeepLink = true;
            lgMediationAdRewardVideoAdDTO.mediaExtra = "media_extra";

            //生成广告的类型有两种：模板渲染(TYPE_EXPRESS_AD)和自渲染(TYPE)，传不同的值会生成不同的广告view
            lgMediationAdRewardVideoAdDTO.type = LGMediationAdBaseConfigAdDTO.Type.TYPE_EXPRESS_AD;

            LGSDK.getMediationAdService().loadRewardVideoAd(
                    AppActivity.Get(),
                    lgMediationAdRewardVideoAdDTO,
                    new LGMediationAdService.MediationRewardVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            isLoadingAd = false;
                            Log.e(TAG, "RewardVideoAd code:" + code + ",message:" + message);
                            // Failures reach JavaScript as OnError with param
                            // "code:<code>,message:<message>".
                            ADCallBack.AdListen( ADConst.OnError, "code:"+code +",message:"+message);

                        }

                        @Override
                        public void onRewardVideoAdLoad(LGMediationAdRewardVideoAd ad) {
                            //oneway 模式走到这个回调
                            isLoadingAd = false;
                            Log.e(TAG, "onRewardVideoAdLoad");
                            rewardVideoAd = ad;
                        }

                        @Override
                        public void onRewardVideoCached(LGMediationAdRewardVideoAd ad) {
                            //预缓存 video 模式走到这个回调
                            isLoadingAd = false;
                            Log.e(TAG, "RewardVideoAd onRewardVideoCached");
                            rewardVideoAd = ad;
                            ADCallBack.AdListen( ADConst.OnAdLoaded, "Cached");
                        }
                    }
            );

            // Set only after the request is issued, so if that call throws, the flag stays false
            // and a later loadAd can retry.
            isLoadingAd = true;
        } catch (Exception e) {
            Log.e(TAG, "ByteDanceAdManager loadAd error:" + e.getMessage());
        }
    }


    private static void bindSplashAdListener(TTNativeExpressAd splashAd) {
    }

    public static void closeBannerAd() {
    }

    public static void loadBannerAd(String codeId) {
    }

    private static void loadBannerAdMain(String codeId) {
    }

    public static void loadInterAd(String codeId) {
    }

    public static void loadSplashAd(String codeId) {
    }

    public static void loadSplashAdMain(String codeId) {
    }

    private static void loadSplashExpressAd(String codeId) {
    }

    public static void showBannerAd() {
    }

    public static void showInterAd() {
    }

}
