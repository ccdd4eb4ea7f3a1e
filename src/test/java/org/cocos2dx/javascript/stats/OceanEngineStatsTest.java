/*
 * Calls OceanEngineStats' static methods directly, with no AppHost, and checks the log lines each
 * call writes, in order, under two tags.
 */
package org.cocos2dx.javascript.stats;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OceanEngineStatsTest {

    @Test
    public void eachCallLogsWhatItIsGiven() {
        OceanEngineStats.initStats("app1", "ch1");
        OceanEngineStats.register();
        OceanEngineStats.onChargeSuccess("gems", "p1", "3", "6.00");

        List<ShadowLog.LogItem> init = ShadowLog.getLogsForTag("MIConst.compositeTag");
        // The init line joins the app id and "channel:" with no separator between them.
        assertEquals("OceanEngineStats initStats appId:app1channel:ch1", init.get(0).msg);
        List<ShadowLog.LogItem> ocean = ShadowLog.getLogsForTag("OceanEngine");
        assertEquals("register", ocean.get(0).msg);
        // The purchase line lists its four arguments in the order they were given.
        assertEquals("purchase,productName=gems,productId=p1,buNum=3,currencyAmount=6.00", ocean.get(1).msg);
        // The purchase is logged at VERBOSE level.
        assertEquals(Log.VERBOSE, ocean.get(1).type);
    }
}
