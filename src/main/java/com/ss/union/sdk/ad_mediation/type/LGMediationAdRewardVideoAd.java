/*
 * A reward video ad that can be checked with isReady and shown on an activity; its
 * InteractionCallback hears the show, click, close, video end, error, skip and reward verdict.
 */
package com.ss.union.sdk.ad_mediation.type;

import android.app.Activity;

/**
 * 聚合激励视频广告
 */
public interface LGMediationAdRewardVideoAd {

    /**
     * 视频缓存完成且尚未展示时为 true
     */
    boolean isReady();

    void setInteractionCallback(InteractionCallback callback);

    void showRewardVideoAd(Activity activity);

    interface InteractionCallback {
        void onRewardedAdShow();

        void onRewardClick();

        void onRewardedAdClosed();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, float rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
