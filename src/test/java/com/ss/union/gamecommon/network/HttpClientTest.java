/*
 * Checks HttpClient.postAsync against the fake SDK server. The redeem handler answers in the
 * server's success or error envelope. post turns the asynchronous callback into a blocking result:
 * it puts either the body string or the ApiException into a queue and waits for it. The test inits
 * the SDK and registers the route before any post.
 */
package com.ss.union.gamecommon.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.union.gamecommon.LGConfigTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** Answers success with the code it was sent, and the server's error for any other code. */
    private static Object redeem(SdkServer.Request request) throws Exception {
        // Only the exact code GOOD succeeds. The handler echoes the request's timestamp param, so
        // the test can check that the client sent one.
        if (request.param("code").equals("GOOD")) {
            return new JSONObject().put("message", "success").put("data", new JSONObject()
                    .put("code", request.param("code")).put("timestamp", request.param("timestamp")));
        }
        // Any other code gets error 40001 with the code in the message, e.g. "unknown code BAD",
        // which the test reads back from the ApiException.
        return new JSONObject().put("message", "error").put("data", new JSONObject()
                .put("error_code", 40001).put("error_msg", "unknown code " + request.param("code")));
    }

    private static Object post(String code) throws Exception {
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        HttpClient.getInstance().postAsync(HttpClient.baseUrl + "/http_client/redeem",
                Arrays.asList(new FormParam("code", code), new FormParam("empty", "")), new ResultCallback() {
                    @Override
                    public void onSuccess(String body) {
                        answers.add(body);
                    }

                    @Override
                    public void onError(ApiException error) {
                        answers.add(error);
                    }
                });
        // poll returns null if neither callback runs within 10 s, so a missing answer shows up as
        // a null or a failed cast, not as a hang.
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void postAsyncHandsTheAnswerToTheCallback() throws Exception {
        LGConfigTest.initSdk(LGConfigTest.builder().build());
        SdkServer.start().route("/http_client/redeem", HttpClientTest::redeem);

        JSONObject data = new JSONObject((String) post("GOOD")).getJSONObject("data");
        assertEquals("GOOD", data.getString("code"));
        // The test never passes a timestamp FormParam, so a positive value shows the client added
        // it.
        assertTrue(data.getLong("timestamp") > 0);

        ApiException error = (ApiException) post("BAD");
        assertEquals(40001, error.getErrorCode());
        assertEquals("unknown code BAD", error.getErrorMessage());
    }
}
