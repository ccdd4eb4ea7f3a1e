/*
 * Covers the SDK core's init when the config server can't be reached, a config without share-video
 * settings, and an authentication result reaching the game's callback. Each test stores the policy
 * agreement first, so init runs without the dialog and ends in INIT_SUCCESS.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.sdk.realname.RealNameManager;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(AppProcessRunner.class)
public class SdkManagerTest {
    private final AppHost host = AppHost.start().capture();

    @After
    public void release() {
        host.release();
    }

    @Test
    public void initEndsWithoutTheServer() throws Exception {
        // Binding port 0 picks a free loopback port; closing it at once leaves a port with nothing
        // listening, so every request is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // baseUrl is static, so every SDK request in this test goes to the closed port.
            HttpClient.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        GameSdkManagerTest.initPrefs().edit().putBoolean("key_is_agree_privacy_policy", true).commit();

        host.call(AppHost.INIT_SDK);
        // the config check's failure path still ends init, with no server settings kept
        assertTrue(host.awaitOutput(GameSdkManagerTest.INIT_SUCCESS), host.output().contains(GameSdkManagerTest.INIT_SUCCESS));
        // With no server answer, no settings are stored and screen recording stays unsupported.
        assertFalse(SdkConfigHolder.getInstance().isSupported());
    }

    /**
     * Stores the agreement, starts init and waits for its success, so the test can go on with an
     * initialised SDK.
     */
    private void init() {
        GameSdkManagerTest.initPrefs().edit().putBoolean("key_is_agree_privacy_policy", true).commit();
        host.call(AppHost.INIT_SDK);
        assertTrue(host.awaitOutput(GameSdkManagerTest.INIT_SUCCESS), host.output().contains(GameSdkManagerTest.INIT_SUCCESS));
    }

    @Test
    public void aConfigWithoutShareVideosKeepsItsOtherSettings() {
        // The config holds only the anti-addiction privacy popup setting, with no share-video
        // part.
        SdkServer.start().route("/gsdk/config", request -> new JSONObject().put("message", "success").put("status", 0)
                .put("data", new JSONObject().put("anti_addiction_config", new JSONObject()
                        .put("privacy_popup_config", new JSONObject().put("use_privacy_popup", true)))));
        init();
        // The popup setting still reaches the init preferences within 3 s.
        assertTrue(host.settleUntil(() -> GameSdkManagerTest.initPrefs().getBoolean("use_privacy_popup", false), 3000));
    }

    @Test
    public void anAuthenticationResultAnswersTheGame() {
        init();
        final List<String> answers = new ArrayList<>();
        RealNameManager.getInstance().setRealNameAuthCallbackInternal(new LGRealNameAuthCallback() {
            @Override
            public void onSuccess(boolean isIdentifyValidated, boolean isAdult) {
                answers.add(isIdentifyValidated + " " + isAdult);
            }

            @Override
            public void onFail(LGException exception) {
                answers.add(String.valueOf(exception.getError_code()));
            }
        });
        // The activity is set before the result is passed on, since the result handling runs
        // against it.
        SdkManager.getInstance().setActivity(host.activity());
        // A result_code of authentication with is_adult true must give onSuccess(true, true).
        SdkManager.getInstance().onActivityResult(0, new Intent().putExtra("result_code", "authentication").putExtra("is_adult", true));
        assertEquals("[true true]", answers.toString());
    }
}
