/*
 * Exercises the ad manager the SDK exposes. It covers calls made before init, an express banner
 * that loads, shows and is disliked, native ads with a registered click view, the personalization
 * switch, and splash requests governed by the server's group. A single Recorder implements every
 * listener involved. It writes each callback as a short string into the shared events list and
 * puts loaded ads into its own loaded list. Most tests compare the joined events list, so both the
 * order and the text of callbacks matter. init() runs the host's init step, accepts the privacy
 * policy, and waits for init to succeed.
 */
package com.ss.union.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.type.LGNativeAd;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import sdkserver.InitRoutes;

@RunWith(AppProcessRunner.class)
public class TTAdManagerAdapterTest {
    private final AppHost host = AppHost.start();
    /**
     * Shared by every Recorder in a test, so events from several listeners interleave in the order
     * they fire.
     */
    private final List<String> events = new ArrayList<>();

    private void init() {
        host.call(AppHost.INIT_SDK);
        host.call("tap lg_privacy_policy_agree");
        // Waits at most 200 × 100 ms, twenty seconds. It does not fail by itself if init never
        // succeeds; the assertions that follow do.
        for (int i = 0; i < 200 && !LGSDK.isSdkInitSuccess(); i++) {
            host.settle(100);
        }
    }

    /**
     * Overloads tell apart callbacks that share a name, such as onAdClicked and onAdShow, by their
     * parameter lists. The one onError(int, String) serves every implemented interface that
     * declares that signature.
     */
    private class Recorder implements TTAdNative.NativeExpressAdListener, LGAdManager.NativeAdListener, LGStrategySplashAdListener,
            TTNativeExpressAd.ExpressAdInteractionListener, TTAdDislike.DislikeInteractionCallback, TTSplashAd.AdInteractionListener,
            LGNativeAd.AdInteractionCallback {
        /**
         * Express, native and splash ads all go here in arrival order, and tests cast by index.
         */
        final List<Object> loaded = new ArrayList<>();

        public void onError(int code, String message) { events.add("error " + code + " " + message); }
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) { loaded.addAll(ads); }
        public void onNativeAdLoad(List<LGNativeAd> ads) { loaded.addAll(ads); }
        public void triggerSplashStrategy(int code, String message) { events.add("refused " + code + " " + message); }
        public void onTimeout() { events.add("timeout"); }
        public void onSplashAdLoad(TTSplashAd ad) { loaded.add(ad); }
        public void onAdClicked(View view, int type) { events.add("clicked"); }
        public void onAdShow(View view, int type) { events.add("shown"); }
        public void onRenderFail(View view, String message, int code) { events.add("render failed " + code + " " + message); }
        public void onRenderSuccess(View view, float width, float height) { events.add("rendered " + width + "x" + height); }
        public void onSelected(int position, String value) { events.add("disliked " + value); }
        public void onCancel() { events.add("dislike cancelled"); }
        /**
         * Callbacks with empty bodies add nothing, so they never appear in an expected events
         * string.
         */
        public void onRefuse() { }
        public void onAdSkip() { events.add("skipped"); }
        public void onAdTimeOver() { events.add("time over"); }
        public void onAdClicked(View view, LGNativeAd ad) { events.add("clicked " + ad.getTitle()); }
        public void onAdCreativeClick(View view, LGNativeAd ad) { }
        public void onAdShow(LGNativeAd ad) { }
    }

    @Test
    public void everyCallBeforeInitEndsInItsFailure() {
        Recorder r = new Recorder();
        Activity activity = host.activity();
        LGAdManager ads = LGSDK.getAdManager();
        ads.loadNativeExpressAd(activity, new AdSlot.Builder().setCodeId("901").build(), r);
        ads.showNativeExpressAd(activity, null, r, r);
        ads.showSplashAd(activity, null, r);
        ads.loadStrategySplashAd(activity, new AdSlot.Builder().setCodeId("903").build(), 3000, r);
        ads.loadNativeAd(new LGNativeBannerAdDTO(), r);
        assertFalse(ads.tryShowInstallDialogWhenExit(activity, null));
        // Five failing calls give five events in call order: express load → error, express show →
        // render failed, splash show → time over, strategy splash → error, native load → error.
        // The exit install dialog returns false instead of reporting.
        assertEquals("[error -204 SDK还未初始化完成, render failed -204 SDK还未初始化完成, time over, error -204 SDK还未初始化完成,"
                + " error -204 SDK还未初始化完成]", events.toString());
    }

    /**
     * xhdpi has a density of 2, which the pixel sizes checked below depend on.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerAndNativeAdsShowAndReportTheirInteractions() {
        init();
        Recorder r = new Recorder();
        Activity activity = host.activity();
        // Asks for a 300 × 50 dp express view.
        LGSDK.getAdManager().loadNativeExpressAd(activity, new AdSlot.Builder().setCodeId("901").setExpressViewAcceptedSize(300, 50).build(), r);
        host.settle(300);
        LGSDK.getAdManager().showNativeExpressAd(activity, (TTNativeExpressAd) r.loaded.get(0), r, r);
        host.settle(300);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The shown banner is taken as the newest child of the activity's content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        // the size the ad gives in dp is laid out in pixels
        assertEquals(600, banner.getLayoutParams().width);
        // At density 2, 300 × 50 dp become 600 × 100 px.
        assertEquals(100, banner.getLayoutParams().height);
        ((ViewGroup) banner).getChildAt(1).performClick();
        host.settle(300);
        // Tapping the banner's second child reports a dislike and detaches the banner from its
        // parent.
        assertNull(banner.getParent());
        // The render event reports the requested size in dp, 300 × 50, not the laid-out pixels.
        assertEquals("[rendered 300.0x50.0, shown, disliked Not interested]", events.toString());

        events.clear();
        LGNativeBannerAdDTO dto = new LGNativeBannerAdDTO();
        dto.context = activity;
        dto.codeID = "902";
        // Two ads are asked for, so loaded must hold exactly two.
        dto.requestAdCount = 2;
        Recorder nativeAds = new Recorder();
        LGSDK.getAdManager().loadNativeAd(dto, nativeAds);
        host.settle(300);
        assertEquals(2, nativeAds.loaded.size());
        LGNativeAd second = (LGNativeAd) nativeAds.loaded.get(1);
        Button button = new Button(activity);
        FrameLayout container = new FrameLayout(activity);
        container.addView(button);
        // Binds clicks on the button inside the container to the nativeAds recorder, whose event
        // carries the ad's title.
        second.registerViewForInteraction(container, button, nativeAds);
        button.performClick();
        assertEquals("[clicked Ad 902 #2]", events.toString());

        dto.codeID = "";
        // An empty code id throws at once instead of reaching the listener's onError.
        assertThrows(IllegalArgumentException.class, () -> LGSDK.getAdManager().loadNativeAd(dto, nativeAds));
    }

    @Test
    public void nativeAdsArePersonalizedUnlessTheGameBlocksIt() {
        init();
        LGNativeBannerAdDTO dto = new LGNativeBannerAdDTO();
        dto.context = host.activity();
        dto.codeID = "902";
        Recorder r = new Recorder();
        LGSDK.blockPersonalizedAds(true);
        // Each load settles before the flag changes, so loaded[0] was made while blocked and
        // loaded[1] while not.
        LGSDK.getAdManager().loadNativeAd(dto, r);
        host.settle(300);
        LGSDK.blockPersonalizedAds(false);
        LGSDK.getAdManager().loadNativeAd(dto, r);
        host.settle(300);
        assertEquals("Not personalized", ((LGNativeAd) r.loaded.get(0)).getDescription());
        assertEquals("Personalized", ((LGNativeAd) r.loaded.get(1)).getDescription());
    }

    @Test
    public void theSplashFollowsTheServersGroup() {
        // Set before init so the init answer carries group B2.
        InitRoutes.splashGroup = "B2";
        init();
        Activity activity = host.activity();
        AdSlot slot = new AdSlot.Builder().setCodeId("903").build();
        Recorder r = new Recorder();
        // B2: the first request of the day shows, later ones are refused and counted
        LGSDK.getAdManager().loadStrategySplashAd(activity, slot, 3000, r);
        // Only one splash loads. The second request of the day is refused with code 1003 before
        // the first is shown.
        LGSDK.getAdManager().loadStrategySplashAd(activity, slot, 3000, r);
        host.settle(300);
        TTSplashAd splash = (TTSplashAd) r.loaded.get(0);
        LGSDK.getAdManager().showSplashAd(activity, splash, r);
        host.settle(300);
        assertTrue(splash.getSplashView().isAttachedToWindow());
        ((ViewGroup) splash.getSplashView()).getChildAt(1).performClick();
        host.settle(300);
        assertFalse(splash.getSplashView().isAttachedToWindow());
        assertEquals("[refused 1003 今日第2次请求闪屏广告，不再展示, shown, skipped]", events.toString());

        events.clear();
        for (String group : new String[]{"B1", "A", ""}) {
            // The group is written straight into the config holder, and each group gets two
            // requests, six in all.
            SdkConfigHolder.getInstance().saveSplashConfig("{\"group\":\"" + group + "\"}");
            LGSDK.getAdManager().loadStrategySplashAd(activity, slot, 3000, r);
            LGSDK.getAdManager().loadStrategySplashAd(activity, slot, 3000, r);
        }
        host.settle(300);
        // The six requests add just one splash and five events: one 1002 refusal, two 1001
        // refusals and two 1005 errors.
        assertEquals(2, r.loaded.size());
        // The first loaded splash is still the one shown under B2.
        assertSame(r.loaded.get(0), splash);
        assertEquals("[refused 1002 今日已展示过闪屏广告, refused 1001 当前分组不展示闪屏广告, refused 1001 当前分组不展示闪屏广告,"
                + " error 1005 当前设备不展示闪屏广告, error 1005 当前设备不展示闪屏广告]", events.toString());
    }
}
