package com.ss.union.game.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.union.gamecommon.network.HttpClient;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(AppProcessRunner.class)
public class SdkManagerTest {
    private final AppHost host = AppHost.start().capture();

    @After
    public void release() {
        host.release();
    }

    @Test
    public void initEndsWithoutTheServer() throws Exception {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HttpClient.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        GameSdkManagerTest.initPrefs().edit().putBoolean("key_is_agree_privacy_policy", true).commit();

        host.call(AppHost.INIT_SDK);
        // the config check's failure path still ends init, with no server settings kept
        assertTrue(host.awaitOutput(GameSdkManagerTest.INIT_SUCCESS), host.output().contains(GameSdkManagerTest.INIT_SUCCESS));
        assertFalse(SdkConfigHolder.getInstance().isSupported());
    }
}
