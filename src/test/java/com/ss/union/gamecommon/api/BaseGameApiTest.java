/*
 * Runs a minimal BaseGameApi subclass against a local server route, checking both ways to make a
 * request. send() works off the main thread and reports to the listener on the main thread.
 * performRequest() returns the parsed result directly, with the server's error code or a local
 * one.
 */
package com.ss.union.gamecommon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ss.union.gamecommon.LGConfigTest;
import com.ss.union.gamecommon.api.callback.DataListener;
import com.ss.union.gamecommon.api.model.ApiRequest;
import com.ss.union.gamecommon.api.model.ApiResult;
import com.ss.union.gamecommon.network.HttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BaseGameApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The result type of the test API; goods is filled only from a successful answer's data.
     */
    static class GoodsResult extends ApiResult {
        String goods;
    }

    static class GoodsApi extends BaseGameApi<GoodsResult> {
        GoodsApi(Context context, String code, DataListener<GoodsResult> listener) {
            // The URL is built from HttpClient.baseUrl when the API object is made, so the request
            // goes to whatever base is set at that moment.
            super(context, new ApiRequest.Builder().setUrl(HttpClient.baseUrl + "/base_game_api/goods")
                    .setParams(Collections.singletonMap("code", code)).build(), listener);
        }

        @Override
        protected GoodsResult createResult() {
            return new GoodsResult();
        }

        @Override
        protected void parseData(JSONObject json, JSONObject dataJson) {
            // Fills the result being built from the answer's data object; a missing goods gives an
            // empty string.
            result.goods = dataJson.optString("goods");
        }

        @Override
        protected void onParsed(JSONObject json, JSONObject dataJson) {
        }

        @Override
        public void onData(GoodsResult data) {
        }
    }

    @Before
    public void serve() {
        LGConfigTest.initSdk(LGConfigTest.builder().build());
        // The code GOOD gets a success whose goods is "gold x" and the code's length, 4; any other
        // code gets an error with status 7 and data code 30002.
        SdkServer.start().route("/base_game_api/goods", request -> request.param("code").equals("GOOD")
                ? new JSONObject().put("message", "success").put("data", new JSONObject().put("goods", "gold x" + request.param("code").length()))
                : new JSONObject().put("message", "error").put("status", 7).put("data", new JSONObject()
                        .put("code", 30002).put("error_msg", "no such code")));
    }

    @Test
    public void sendParsesTheAnswerAndReportsItOnTheMainThread() throws Exception {
        final AtomicReference<GoodsResult> heard = new AtomicReference<>();
        new GoodsApi(context, "GOOD", new DataListener<GoodsResult>() {
            @Override
            public void onSuccess(GoodsResult result) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                heard.set(result);
            }

            @Override
            public void onFailure(GoodsResult result, int code) {
                heard.set(result);
            }
        }).send();
        // Polls for up to 100 × 50 ms, 5 s, idling the main looper each time so the posted
        // callback can run.
        for (int i = 0; i < 100 && heard.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(heard.get().success);
        assertEquals("gold x4", heard.get().goods);
    }

    @Test
    public void errorsComeWithTheServersOrALocalCode() {
        // The data's code 30002, not the status 7, becomes the result's code, and error_msg its
        // message.
        GoodsResult refused = new GoodsApi(context, "BAD", null).performRequest();
        assertFalse(refused.success);
        assertEquals(30002, refused.code);
        assertEquals("no such code", refused.message);

        // With no active network the request fails before being sent, with the local code -12 and
        // the no-network string.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GoodsResult offline = new GoodsApi(context, "GOOD", null).performRequest();
        assertEquals(-12, offline.code);
        assertEquals(context.getString(context.getResources().getIdentifier("ss_error_no_network", "string",
                context.getPackageName())), offline.message);
    }
}
