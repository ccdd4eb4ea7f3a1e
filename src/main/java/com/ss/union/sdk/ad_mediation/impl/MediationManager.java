/*
 * Loads reward video ads through the ad SDK and delivers every result to the game's listener on
 * the main thread, through one shared Handler. A load first checks that the SDK finished init,
 * then builds an AdSlot from the request. It passes an anonymous listener that wraps the loaded
 * TTRewardVideoAd in a RewardVideoAd. When the video is cached, the same listener marks that
 * wrapper cached, and the wrapper reports ready until it is shown once. getInstance returns one
 * shared instance.
 */
package com.ss.union.sdk.ad_mediation.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.ad_mediation.LGMediationAdService;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdBaseConfigAdDTO;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdRewardVideoAd;

/**
 * 聚合广告服务的实现，广告由穿山甲广告 SDK 加载。加载结果都在主线程回调。
 */
public class MediationManager implements LGMediationAdService {
    private static MediationManager instance;

    /**
     * Bound to the main Looper, so posts from any thread run on the UI thread in the order they
     * were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized MediationManager getInstance() {
        if (instance == null) {
            instance = new MediationManager();
        }
        return instance;
    }

    @Override
    public void loadRewardVideoAd(Activity activity, LGMediationAdRewardVideoAdDTO dto, final MediationRewardVideoAdListener listener) {
        // Returns before dto or activity is read. The -204 error still arrives later through a
        // main-thread post, never inside this call.
        if (!LGSDK.isSdkInitSuccess()) {
            postError(listener, -204, "SDK还未初始化完成");
            return;
        }
        // Every request field goes into the AdSlot builder as it is, nulls included, so a null dto
        // throws here.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(dto.codeID)
                .setSupportDeepLink(dto.supDeepLink)
                .setOrientation(dto.videoPlayOrientation)
                .setUserID(dto.userID)
                .setRewardName(dto.rewardName)
                .setRewardAmount(dto.rewardAmount)
                .setMediaExtra(dto.mediaExtra);
        // Only express requests get an accepted view size, the fixed 500 by 500. A null type skips
        // it.
        if (dto.type == LGMediationAdBaseConfigAdDTO.Type.TYPE_EXPRESS_AD) {
            builder.setExpressViewAcceptedSize(500, 500);
        }
        // Only the activity's application context is handed to the ad SDK, and a null activity
        // throws here.
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadRewardVideoAd(builder.build(), new TTAdNative.RewardVideoAdListener() {
            // Shared by this request's load and cached callbacks. Each loadRewardVideoAd call
            // creates its own listener, so each request has its own slot.
            private RewardVideoAd loadedAd;

            @Override
            public void onError(int code, String message) {
                // A null message becomes "", so onError never receives null from this path.
                postError(listener, code, message == null ? "" : message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                loadedAd = new RewardVideoAd(ad);
                // Snapshot taken so the posted Runnable delivers this wrapper even if loadedAd
                // changes before the Runnable runs.
                final RewardVideoAd result = loadedAd;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoAdLoad(result);
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                final RewardVideoAd result = loadedAd;
                // A cached callback with no earlier load has nothing to mark, so it is dropped
                // without telling the game.
                if (result == null) {
                    return;
                }
                // Set before posting, so isReady already returns true when onRewardVideoCached
                // runs. For example, load then cache turns isReady from false to true.
                result.cached = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached(result);
                    }
                });
            }
        });
    }

    /**
     * Both the init check and the ad SDK's errors go through here, so onError always runs on the
     * main thread.
     */
    private void postError(final MediationRewardVideoAdListener listener, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, message);
            }
        });
    }

    /**
     * 包装穿山甲激励视频，每条广告只能展示一次
     */
    private static class RewardVideoAd implements LGMediationAdRewardVideoAd {
        private final TTRewardVideoAd ad;
        /**
         * volatile so the write from the load listener is seen by isReady on another thread. shown
         * is written only by showRewardVideoAd.
         */
        private volatile boolean cached;
        private boolean shown;

        RewardVideoAd(TTRewardVideoAd ad) {
            this.ad = ad;
        }

        @Override
        public boolean isReady() {
            // True only between the cached callback and the first show. A fresh load gives false,
            // caching gives true, and one show gives false from then on.
            return cached && !shown;
        }

        @Override
        public void setInteractionCallback(final InteractionCallback callback) {
            // Adapts the ad SDK's listener to the game's InteractionCallback event for event. The
            // video bar click is reported as onRewardClick.
            ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    callback.onRewardedAdShow();
                }

                @Override
                public void onAdVideoBarClick() {
                    callback.onRewardClick();
                }

                @Override
                public void onAdClose() {
                    callback.onRewardedAdClosed();
                }

                @Override
                public void onVideoComplete() {
                    callback.onVideoComplete();
                }

                @Override
                public void onVideoError() {
                    callback.onVideoError();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    // The reward check's error code and message are dropped. The game sees only
                    // whether the reward verified, plus its amount and name.
                    callback.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }

                @Override
                public void onSkippedVideo() {
                    callback.onSkippedVideo();
                }
            });
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            // shown is set before the ad SDK call, so isReady turns false even if showing throws.
            shown = true;
            ad.showRewardVideoAd(activity);
        }
    }
}
