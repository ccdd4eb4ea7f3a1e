/*
 * Stand-in for the AnyThink (TopOn) ad SDK (com.anythink), which is not served: the events of a splash ad.
 */
package com.anythink.splashad.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATSplashAdListener {
    void onAdLoaded();

    void onNoAdError(AdError adError);

    void onAdShow(ATAdInfo adInfo);

    void onAdClick(ATAdInfo adInfo);

    void onAdDismiss(ATAdInfo adInfo);

    void onAdTick(long millisUntilFinished);
}
