/*
 * Holds the status names that the ad managers pass to ADCallBack.AdListen, and JavaScript receives
 * them as the status field of AdProxyListen. The fields are mutable statics, so what JavaScript
 * sees is each field's current string value, not its Java name.
 */
package org.cocos2dx.javascript.ad;

public class ADConst {

    public static String InitSDK = "InitSDK";
    public static String OnVideoStart = "onVideoStart";

    //开屏开始广告
    public static String OnAdShow = "onAdShow";
    public static String OnAdClick = "onAdClick";
    public static String OnAdClose = "onAdClose";
    //开屏加载错误
    public static String OnError = "onError";


    //暂停
    public static String OnVideoPause = "onVideoPause";
    public static String OnVideoComplete="onVideoComplete";
    //播放出错
    public static String OnVideoError = "onVideoError";
    public static String OnRewardVerify = "onRewardVerify";

    public static String OnStimulateSuccess = "onStimulateSuccess";

    public static String OnAdLoaded = "onAdLoaded";

    public static String OnAdVideoBarClick = "onAdVideoBarClick";





    //---插屏广告---
    public static String OnInterAdLoaded = "onInterAdLoaded";
    public static String OnInterAdError = "onInterAdError";
    public static String OnInterAdShow = "onInterAdShow";
    /**
     * These three interstitial names share their values with OnAdClick, OnVideoStart and
     * OnVideoError, so JavaScript receives identical statuses for both ad kinds.
     */
    public static String OnInterAdClick = "onAdClick";
    public static String OnInterAdVideoStart = "onVideoStart";
    public static String OnInterAdVideoError = "onVideoError";
    public static String OnInterAdComplete="onInterAdComplete";
    public static String OnInterAdClose = "onInterAdClose";


}
