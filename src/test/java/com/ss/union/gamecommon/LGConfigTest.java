/*
 * Builds the SDK config for other tests and checks that the builder rejects an unknown login mode.
 */
package com.ss.union.gamecommon;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.model.PrivacyTime;
import com.ss.union.gamecommon.util.AppIdDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LGConfigTest {

    /** The config as OhayooAdManager builds it. */
    public static LGConfig.Builder builder() {
        // The same values as OhayooAdManager uses: both app ids encoded in one string, login mode
        // -1, the test channel and the privacy dates.
        return new LGConfig.Builder()
                .appID(AppIdDecoder.encode("{\"appID\":\"1234\",\"ap_appID\":\"55\"}"))
                .loginMode(-1)
                .mChannel("test")
                .appName("Game")
                .appCompanyName("Example Studio Co.")
                .appPrivacyTime(new PrivacyTime(2012, 1, 8), new PrivacyTime(2012, 11, 18))
                .appCompanyRegisterAddress("Example District");
    }

    /** Hands the config to the SDK's core as the SDK's init does. */
    public static SdkManager initSdk(LGConfig config) {
        // Init goes through the Robolectric application, so tests need no activity.
        SdkManager.init(RuntimeEnvironment.getApplication(), config);
        return SdkManager.getInstance();
    }

    @Test
    public void buildNeedsOneOfTheLoginModes() {
        try {
            // Login mode 0 is not one of the modes, so build() must throw an IllegalStateException
            // that names login_mode.
            builder().loginMode(0).build();
            fail("login mode 0 was accepted");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("login_mode"));
        }
    }
}
