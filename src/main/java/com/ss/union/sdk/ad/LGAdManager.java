/*
 * Ad entry points offered to the game. It loads and shows native express and splash ads using the
 * ad SDK's own types, loads a strategy splash ad with a timeout, and loads native banner ads
 * delivered as LGNativeAd wrappers. It also offers an install prompt at exit.
 */
package com.ss.union.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.type.LGNativeAd;

import java.util.List;

/**
 * 广告管理入口，由 LGSDK.getAdManager() 返回
 */
public interface LGAdManager {

    void loadNativeExpressAd(Context context, AdSlot adSlot, TTAdNative.NativeExpressAdListener listener);

    void showNativeExpressAd(Activity activity, TTNativeExpressAd ad, TTNativeExpressAd.ExpressAdInteractionListener listener,
                             TTAdDislike.DislikeInteractionCallback callback);

    void showSplashAd(Activity activity, TTSplashAd splashAd, TTSplashAd.AdInteractionListener listener);

    void loadStrategySplashAd(Context context, AdSlot adSlot, int timeout, LGStrategySplashAdListener listener);

    void loadNativeAd(LGNativeBannerAdDTO dto, NativeAdListener listener);

    boolean tryShowInstallDialogWhenExit(Context context, LGExitInstallCallback callback);

    /**
     * Callback for loadNativeAd, reporting an error code and message, or the list of loaded ads.
     */
    interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<LGNativeAd> ads);
    }
}
