/*
 * Listener for LGAdManager.loadStrategySplashAd. It keeps the ad SDK's splash load callbacks and
 * adds a code and message for the strategy case.
 */
package com.ss.union.sdk.ad.callback;

import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * 闪屏策略广告回调：除加载回调外，策略拒绝展示时回调 triggerSplashStrategy
 */
public interface LGStrategySplashAdListener extends TTAdNative.SplashAdListener {

    void triggerSplashStrategy(int code, String message);
}
