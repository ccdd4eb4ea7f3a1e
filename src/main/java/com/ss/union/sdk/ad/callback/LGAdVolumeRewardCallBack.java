/*
 * Single callback in which the game grants an ad voucher reward.
 */
package com.ss.union.sdk.ad.callback;

/**
 * 广告卷奖励回调，cp 在此回调发放奖励
 */
public interface LGAdVolumeRewardCallBack {

    void onReward();
}
