/*
 * Tests the TalkingData bridge by reading what it logs under the TalkingData tag: init and
 * account, custom events with clamped levels, unreadable events, and charges. Calls go through
 * AppHost as script lines, and sent() collects the log messages in order for exact comparison.
 */
package org.cocos2dx.javascript.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataStatsTest {
    private static final String STATS = "org.cocos2dx.javascript.stats.TalkingDataStats ";

    private final AppHost host = AppHost.start();

    /**
     * Messages come back in logging order, so a test can pick one by its index.
     */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingData")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void initTakesTheDeviceIdAsAccountUntilTheGameGivesOne() {
        host.call(STATS + "initStats td5f1 channel1");
        host.call(STATS + "setUserInfo player7");
        // Init first sets the account from getUserAccout(), and setUserInfo then replaces it with
        // the player's name.
        assertEquals(List.of("init appId:td5f1 channel:channel1", "setAccount " + TalkingDataStats.getUserAccout(),
                "setAccount player7"), sent());
    }

    @Test
    public void eventsCarryTheirFieldsAndLevelsAreClamped() {
        host.call(STATS + "initStats td5f1 channel1");
        // After unescaping, the argument is the JSON {"type":"level","level":"1500"}.
        host.call(STATS + "sendStatics \"{\\\"type\\\":\\\"level\\\",\\\"level\\\":\\\"1500\\\"}\"");
        host.call(STATS + "sendStatics \"{\\\"type\\\":\\\"level\\\",\\\"level\\\":\\\"-5\\\"}\"");
        List<String> sent = sent();
        // The regex accepts the two fields in either order, since the printed map's order is not
        // fixed.
        assertTrue(sent.get(2), sent.get(2).matches("onEvent level \\{(type=level, level=1500|level=1500, type=level)\\}"));
        // Index 3 is the setLevel after the first event: 1500 is clamped to 1000. Index 5 follows
        // the second event: -5 is clamped to 0.
        assertTrue(sent.get(3), sent.get(3).endsWith(" setLevel 1000"));
        assertTrue(sent.get(5), sent.get(5).endsWith(" setLevel 0"));
    }

    @Test
    public void eventsThatCannotBeReadAreWrittenToDiskInstead() throws Exception {
        host.call(STATS + "sendStatics \"not json\"");
        // Input that cannot be parsed logs nothing under the tag.
        assertEquals(List.of(), sent());
        File log = new File(host.activity().getFilesDir(), "mi_log.txt");
        // Instead, the exception message goes to mi_log.txt in the app's files directory.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("TalkingDataStats customStats Ecception"));
    }

    @Test
    public void chargesAreSentInYuan() {
        host.call(STATS + "onChargeRequest order9 gems 600");
        host.call(STATS + "onChargeSuccess order9");
        // An amount of 600 is logged as 6.0 CNY, which is the amount divided by 100, with
        // virtualCurrency -1.0 and paymentType default.
        assertEquals(List.of("onChargeRequest orderId:order9 iapId:gems amount:6.0 CNY virtualCurrency:-1.0 paymentType:default",
                "onChargeSuccess orderId:order9"), sent());
    }
}
