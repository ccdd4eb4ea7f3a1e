package com.ss.union.game.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppProcessRunner.class)
public class GameSdkManagerTest {
    static final String INIT_SUCCESS = "AdProxyListen({\"status\":\"InitSDK\",\"param\":\"1\"})";

    private final AppHost host = AppHost.start().capture();

    @After
    public void release() {
        host.release();
    }

    /** Runs the looper until the text is printed; the init takes longer on a busy machine. */
    private void awaitOutput(String text) {
        for (int i = 0; i < 40 && !host.output().contains(text); i++) {
            host.settle(250);
        }
    }

    static SharedPreferences initPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lg_init_config", Context.MODE_PRIVATE);
    }

    @Test
    public void initWaitsForThePolicyThenSucceeds() {
        host.call(AppHost.INIT_SDK);
        assertFalse(host.output(), host.output().contains("InitSDK"));

        host.call("tap lg_privacy_policy_agree");
        awaitOutput(INIT_SUCCESS);
        assertTrue(host.output(), host.output().contains(INIT_SUCCESS));
        assertTrue(initPrefs().getBoolean("key_is_agree_privacy_policy", false));
        // the server's config reached the SDK: it said the device may record its screen
        assertTrue(SdkConfigHolder.getInstance().isSupported());
    }

    @Test
    public void aKeptAgreementSkipsThePolicy() {
        initPrefs().edit().putBoolean("key_is_agree_privacy_policy", true).commit();

        host.call(AppHost.INIT_SDK);
        assertNull(host.findView("lg_privacy_policy_agree"));
        awaitOutput(INIT_SUCCESS);
        assertTrue(host.output(), host.output().contains(INIT_SUCCESS));
    }
}
