/*
 * Checks DeviceUtils' HTTP helpers and network state against the fake server. One route echoes the
 * received params in a success envelope, and another echoes the authorization and content-type
 * headers, so each test reads back what its request carried. Both HTTP tests first init the SDK
 * with the default test config.
 */
package com.ss.union.gamecommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.LGConfigTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void getSendsTheCommonParametersOfTheSdk() throws Exception {
        SdkManager sdk = LGConfigTest.initSdk(LGConfigTest.builder().build());
        SdkServer server = SdkServer.start();
        server.route("/device_utils/echo", request -> new JSONObject().put("message", "success")
                .put("data", new JSONObject(request.params)));

        // 204800 is passed as given. game=1 is the caller's own param, and it must still arrive
        // next to the ones the helper adds.
        JSONObject sent = new JSONObject(DeviceUtils.requestGet(204800, server.url() + "/device_utils/echo?game=1"))
                .getJSONObject("data");

        assertEquals("1", sent.getString("game"));
        // These keys are not in the URL, so each one comes from the helper: the channel and app
        // name the test config supplies, and fixed strings for the platform, ssmix and ac.
        assertEquals("test", sent.getString("channel"));
        assertEquals("Game", sent.getString("app_name"));
        assertEquals(sdk.getAppId(), sent.getString("app_id"));
        // sdk_version carries the SDK's numeric id as a string, compared through String.valueOf.
        assertEquals(String.valueOf(sdk.getSdkId()), sent.getString("sdk_version"));
        assertEquals("android", sent.getString("device_platform"));
        assertEquals("a", sent.getString("ssmix"));
        assertEquals("mobile", sent.getString("ac"));
    }

    @Test
    public void aGzipPostCarriesItsAuthorization() throws Exception {
        LGConfigTest.initSdk(LGConfigTest.builder().build());
        SdkServer server = SdkServer.start();
        server.route("/device_utils/headers", request -> new JSONObject().put("authorization", request.headers.get("authorization"))
                .put("type", request.headers.get("content-type")));

        JSONObject sent = new JSONObject(DeviceUtils.requestPost(server.url() + "/device_utils/headers",
                new byte[200], DeviceUtils.CompressType.GZIP, "Bearer t1"));

        assertEquals("Bearer t1", sent.getString("authorization"));
        assertEquals("application/json; charset=utf-8", sent.getString("type"));
    }

    @Test
    public void mobileDataIsANetworkButNotWifi() {
        // Under the Robolectric default connectivity the device is on mobile data, so the network
        // counts as available but not as wifi.
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(DeviceUtils.isNetworkAvailable(context));
        assertFalse(DeviceUtils.isWifi(context));
        assertEquals(DeviceUtils.NetworkState.MOBILE, DeviceUtils.getNetworkState(context));
    }
}
