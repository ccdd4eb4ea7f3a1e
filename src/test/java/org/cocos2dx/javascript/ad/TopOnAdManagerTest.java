/*
 * Tests the TopOn ad manager through AppHost: init runs once but reports each time, and a rewarded
 * ad plays through or reports its load error. A splash counts down on its skip view and can be
 * shown again, while one with no placement closes at once. The manager's statics are reset before
 * each host starts.
 */
package org.cocos2dx.javascript.ad;

import static org.cocos2dx.javascript.ad.ByteDanceAdManagerTest.listen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import org.cocos2dx.javascript.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopOnAdManagerTest {
    private static final String MANAGER = "org.cocos2dx.javascript.ad.TopOnAdManager ";

    private final AppHost host = start();

    private static AppHost start() {
        // Clears the manager's static state, such as the splash skip view, before the app starts.
        AppHost.resetStatics(TopOnAdManager.class);
        return AppHost.start().capture();
    }

    @After
    public void release() {
        host.release();
    }

    @Test
    public void initRunsOnceAndReportsReadyEachTime() {
        host.call(MANAGER + "initAdSDK a5f1 k5f1");
        host.call(MANAGER + "initAdSDK a5f1 k5f1");
        assertEquals(listen("InitSDK", "1") + listen("InitSDK", "1"), host.output());
        // Only one log line tagged anythink begins with "init ", so the second call skipped the
        // SDK init.
        assertEquals(1, ShadowLog.getLogsForTag("anythink").stream().filter(l -> l.msg.startsWith("init ")).count());
    }

    @Test
    public void rewardedVideoPlaysThroughAndClosesRewarded() {
        // No init call is made first; the load alone gives the loaded callback.
        host.call(MANAGER + "loadAd b5f1");
        host.call(MANAGER + "showAd");
        assertEquals(listen("onAdLoaded", "Cached") + listen("onAdShow", "onAdShow") + listen("onAdClose", "1"), host.output());
    }

    @Test
    public void loadErrorIsReportedAndNothingShowsAfterIt() {
        host.call(MANAGER + "loadAd \"\"");
        host.call(MANAGER + "showAd");
        // After the load error the show adds nothing, leaving only the error with code 3001.
        assertEquals(listen("onError", "code:3001,message:placement id is empty"), host.output());
    }

    @Test
    public void splashCountsDownOnItsSkipViewAndCanShowAgain() {
        // Runs twice to show that a second splash works after the first has closed.
        for (int i = 0; i < 2; i++) {
            host.call(MANAGER + "loadSplashAd b5f2");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // After five seconds the skip view's text reads "1s SKIP".
            assertEquals("1s SKIP", TopOnAdManager.mSpashSkipView.getText().toString());
            // Both containers, with ids 1023456 and 1023458, are emptied when the splash closes.
            assertEquals(0, ((ViewGroup) host.activity().findViewById(1023456)).getChildCount());
            assertEquals(0, ((ViewGroup) host.activity().findViewById(1023458)).getChildCount());
        }
        String shown = listen("onSplashAdShow", "onAdShow") + listen("onSplashAdClose", "onAdClose");
        // Each round adds one show and one close, so the output is the same pair twice.
        assertEquals(shown + shown, host.output());
    }

    @Test
    public void aSplashWithNoAdClosesAndTakesItsSkipViewAway() {
        host.call(MANAGER + "loadSplashAd \"\"");
        // With an empty placement, the container with id 1023458 is left empty and only a close is
        // reported.
        assertEquals(0, ((ViewGroup) host.activity().findViewById(1023458)).getChildCount());
        assertEquals(listen("onSplashAdClose", "onAdClose"), host.output());
    }
}
