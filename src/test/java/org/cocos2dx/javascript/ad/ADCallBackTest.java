/*
 * Checks that an ad event passed to ADCallBack.AdListen reaches the script as an AdProxyListen
 * call carrying its status and param.
 */
package org.cocos2dx.javascript.ad;

import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ADCallBackTest {
    private final AppHost host = AppHost.start().capture();

    @After
    public void release() {
        host.release();
    }

    @Test
    public void adListenReachesTheScript() {
        host.call("org.cocos2dx.javascript.ad.ADCallBack AdListen onAdClose 1");
        String close = "AdProxyListen({\"status\":\"onAdClose\",\"param\":\"1\"})";
        // Java evaluates arguments left to right, so awaitOutput has done its waiting before
        // output() is read for the check.
        assertTrue(host.awaitOutput(close), host.output().contains(close));
    }
}
