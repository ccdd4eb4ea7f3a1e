/*
 * Checks that FlurryStats.initStats, called with a key, starts a Flurry session that was not
 * active before the call.
 */
package org.cocos2dx.javascript.stats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;

import org.cocos2dx.javascript.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlurryStatsTest {

    @Test
    public void initStartsASession() {
        AppHost host = AppHost.start();
        // The session is checked as inactive first, so the later true comes from initStats.
        assertFalse(FlurryAgent.isSessionActive());
        host.call("org.cocos2dx.javascript.stats.FlurryStats initStats FLURRYKEY5F1");
        assertTrue(FlurryAgent.isSessionActive());
    }
}
