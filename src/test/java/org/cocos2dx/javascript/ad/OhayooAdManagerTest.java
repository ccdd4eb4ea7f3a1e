/*
 * Checks the Ohayoo rewarded video from first load to close: nothing reaches the script before the
 * SDK's init and privacy agreement, a failed load is reported, and a loaded ad plays once.
 * AppProcessRunner gives the test a fresh sandbox, so the SDK's singletons start empty. Because
 * the SDK also answers from other threads, the test polls the output before each next step.
 */
package org.cocos2dx.javascript.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppProcessRunner.class)
public class OhayooAdManagerTest {
    private static final String MANAGER = "org.cocos2dx.javascript.ad.OhayooAdManager ";

    private final AppHost host = AppHost.start().capture();

    @After
    public void release() {
        host.release();
    }

    private static String listen(String status, String param) {
        return "AdProxyListen({\"status\":\"" + status + "\",\"param\":\"" + param + "\"})\n";
    }

    /** Runs the looper until the game has heard the given event (the SDK answers from other threads too). */
    private void await(String event) {
        // Up to 200 rounds of 100 ms of looper time, about 20 seconds at most; if the event never
        // comes it returns quietly and the final assertEquals fails instead.
        for (int i = 0; i < 200 && !host.output().contains(event); i++) {
            host.settle(100);
        }
    }

    @Test
    public void aRewardVideoLoadsThroughTheSdkAndPlaysOnce() {
        host.call(MANAGER + "loadAd 945000001");
        host.call(MANAGER + "showAd");
        // Before init, loading and showing produce no callback at all.
        assertFalse(host.output(), host.output().contains("AdProxyListen"));

        host.call(AppHost.INIT_SDK);
        host.call("tap lg_privacy_policy_agree");
        // The InitSDK 1 callback only comes after the init call and the tap on the privacy agree
        // view.
        await(listen("InitSDK", "1"));
        // a failed load is told, and the next load is not blocked by it
        host.call(MANAGER + "loadAd \"\"");
        await("onError");
        // A show after the failed load adds nothing to the output.
        host.call(MANAGER + "showAd");
        host.call(MANAGER + "loadAd 945000001");
        await("onAdLoaded");
        host.call(MANAGER + "showAd");
        await("onAdClose");
        // A third show after the close adds nothing, so the ad played only once.
        host.call(MANAGER + "showAd");
        // Here the reward amount arrives as 3.0, unlike the ByteDance manager's 3.
        assertEquals(listen("InitSDK", "1") + listen("onError", "code:-1,message:AdSlot has no code id")
                + listen("onAdLoaded", "Cached") + listen("onAdShow", "onAdShow")
                + listen("onVideoComplete", "onVideoComplete")
                + listen("onRewardVerify", "rewardVerify:true,rewardAmount:3.0rewardName:金币")
                + listen("onAdClose", "1"), host.output());
    }
}
