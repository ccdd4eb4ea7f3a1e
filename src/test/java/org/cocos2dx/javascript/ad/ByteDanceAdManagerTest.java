/*
 * Drives the ByteDance ad manager through AppHost and compares the exact sequence of AdProxyListen
 * callbacks that reached the script for init, permissions, rewarded, interstitial, banner and
 * splash ads. Each test resets the manager's statics before starting the host. The ad and splash
 * views are checked in containers that the activity holds under the code id's own number.
 */
package org.cocos2dx.javascript.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.javascript.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ByteDanceAdManagerTest {
    private static final String MANAGER = "org.cocos2dx.javascript.ad.ByteDanceAdManager ";

    private final AppHost host = start();

    private static AppHost start() {
        // Static state left by an earlier test in the same JVM is cleared before the app starts,
        // not after.
        AppHost.resetStatics(ByteDanceAdManager.class);
        return AppHost.start().capture();
    }

    @After
    public void release() {
        host.release();
    }

    /**
     * Builds one expected script line; for example ("InitSDK", "1") gives
     * AdProxyListen({"status":"InitSDK","param":"1"}) and a newline. It is package-private, so
     * TopOnAdManagerTest reuses it.
     */
    static String listen(String status, String param) {
        return "AdProxyListen({\"status\":\"" + status + "\",\"param\":\"" + param + "\"})\n";
    }

    @Test
    public void initReportsItsOutcomeAndNothingLoadsBeforeIt() {
        // Loads made before any init add nothing to the output.
        host.call(MANAGER + "loadAd 901121365");
        host.call(MANAGER + "loadSplashAd 887654321");
        // An empty app id fails init with param 0; a real id reports 1, and calling it again
        // reports 1 again.
        host.call(MANAGER + "initTTAdSDK \"\" game");
        host.call(MANAGER + "initTTAdSDK 5001 game");
        host.call(MANAGER + "initTTAdSDK 5001 game");
        assertEquals(listen("InitSDK", "0") + listen("InitSDK", "1") + listen("InitSDK", "1"), host.output());
    }

    @Test
    public void requestPermissionsAsksOnlyForTheMissingOnes() {
        // Grab the shadow before the calls so later requests can be read from it.
        ShadowActivity activity = shadowOf(host.activity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_TASKS);
        host.call(MANAGER + "RequestPermissions");
        // With every listed permission granted, no request is made at all.
        assertNull(activity.getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        host.call(MANAGER + "RequestPermissions");
        // REQUEST_INSTALL_PACKAGES is never granted at run time, so it is left out on O and later.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, activity.getLastRequestedPermission().requestedPermissions);
        // The request goes out with request code 1.
        assertEquals(1, activity.getLastRequestedPermission().requestCode);
    }

    @Test
    public void rewardedVideoPlaysThroughToTheReward() {
        host.call(MANAGER + "initTTAdSDK 5001 game");
        host.call(MANAGER + "loadAd 901121365");
        host.call(MANAGER + "showAd");
        // The reward params are matched exactly as the manager writes them, including the
        // "3rewardName" join.
        assertEquals(listen("InitSDK", "1") + listen("onAdLoaded", "Cached") + listen("onAdShow", "onAdShow")
                + listen("onVideoComplete", "onVideoComplete")
                + listen("onRewardVerify", "rewardVerify:true,rewardAmount:3rewardName:金币")
                + listen("onAdClose", "1"), host.output());
    }

    @Test
    public void interAdPlaysThrough() {
        host.call(MANAGER + "initTTAdSDK 5001 game");
        host.call(MANAGER + "loadInterAd 901121366");
        host.call(MANAGER + "showInterAd");
        assertEquals(listen("InitSDK", "1") + listen("onInterAdLoaded", "onInterAdLoaded")
                + listen("onInterAdShow", "onInterAdShow") + listen("onInterAdComplete", "onInterAdComplete")
                + listen("onInterAdClose", "onInterAdClose"), host.output());
    }

    @Test
    public void showsBeforeAnyLoadAndLoadErrors() {
        host.call(MANAGER + "initTTAdSDK 5001 game");
        // Shows before any load: the rewarded and interstitial shows tell the script nothing,
        // while the banner show reports error 7901.
        host.call(MANAGER + "showAd");
        host.call(MANAGER + "showInterAd");
        host.call(MANAGER + "showBannerAd");
        // Closing a banner that never showed still reports a close with param 1.
        host.call(MANAGER + "closeBannerAd");
        // An empty code id makes each load fail; the rewarded error carries code -1 and the
        // message, the interstitial error only the message.
        host.call(MANAGER + "loadAd \"\"");
        host.call(MANAGER + "loadInterAd \"\"");
        assertEquals(listen("InitSDK", "1") + listen("onBannerAdError", "7901") + listen("onBannerAdClose", "1")
                + listen("onError", "code:-1,message:AdSlot has no code id")
                + listen("onInterAdError", "AdSlot has no code id"), host.output());
    }

    @Test
    public void bannerIsHeldUntilShownAndRemovedOnClose() {
        host.call(MANAGER + "initTTAdSDK 5001 game");
        host.call(MANAGER + "loadBannerAd 901121367");
        // The banner's container carries the code id as its view id.
        ViewGroup container = host.activity().findViewById(901121367);
        // A loaded banner is held back, so the container stays empty until it is shown.
        assertEquals(0, container.getChildCount());
        host.call(MANAGER + "showBannerAd");
        assertEquals(1, container.getChildCount());
        host.call(MANAGER + "closeBannerAd");
        assertEquals(0, container.getChildCount());
        assertEquals(listen("InitSDK", "1") + listen("onBannerAdLoaded", "Cached") + listen("onBannerAdShow", "onAdShow")
                + listen("onBannerAdClose", "1"), host.output());
    }

    @Test
    public void splashClosesWhenItsTimeIsOverOrWhenSkipped() {
        host.call(MANAGER + "initTTAdSDK 5001 game");
        host.call(MANAGER + "loadSplashAd 887654321");
        // Five seconds of main-looper time let the splash run out and close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup container = host.activity().findViewById(887654321);
        assertEquals(0, container.getChildCount());

        // Called directly rather than through host.call, so idle() below is what runs the posted
        // work.
        ByteDanceAdManager.loadSplashAd("887654321");
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> skip = new ArrayList<>();
        container.findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view showing "Skip", which ends the splash early with a skip event
        // instead of a close.
        skip.get(0).performClick();
        host.settle(100);
        assertEquals(0, container.getChildCount());
        assertEquals(listen("InitSDK", "1") + listen("onSplashAdShow", "onAdShow") + listen("onSplashAdClose", "onAdClose")
                + listen("onSplashAdShow", "onAdShow") + listen("onSplashAdSkip", "onAdSkip"), host.output());
    }

    @Test
    public void aSplashRequestThatFailsClosesTheSplash() {
        host.call(MANAGER + "initTTAdSDK 5001 game");
        ByteDanceAdManager.loadSplashAd("887654321");
        // a second request while the first splash shows, with no code id: the ad SDK has no ad for it
        ByteDanceAdManager.loadSplashAdMain("");
        shadowOf(Looper.getMainLooper()).idle();
        // Only checks that the close is there, since other splash events are also in the output.
        assertTrue(host.output(), host.output().contains(listen("onSplashAdClose", "onAdClose")));
    }
}
