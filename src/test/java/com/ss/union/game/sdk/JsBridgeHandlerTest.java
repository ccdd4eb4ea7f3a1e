/*
 * Checks that the JS bridge answers a call queued by the page, even when the call has no params
 * object.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.ss.union.gamecommon.LGConfigTest;
import com.ss.union.sdk.article.base.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeHandlerTest {

    /** The page queues a call for the app's info with no params object; its callback carries the info. */
    @Test
    public void aQueuedCallWithoutParamsIsAnswered() {
        LGConfigTest.initSdk(LGConfigTest.builder().build());
        Context context = RuntimeEnvironment.getApplication();
        WebView page = new WebView(context);
        JsBridgeHandler bridge = AppData.getInstance().newGameSdk(context);
        bridge.setWebView(page);

        // A queue with one call: callback id 7, function appInfo, and no params key.
        String queue = "[{\"__msg_type\":\"call\",\"__callback_id\":\"7\",\"func\":\"appInfo\"}]";
        // The queue travels Base64-encoded, without line breaks, after the fetch-queue scene and
        // an ampersand.
        bridge.handleUri(Uri.parse("bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(queue.getBytes(), Base64.NO_WRAP)));
        // The answer is posted to the main thread, so the looper must be idled before it reaches
        // the page.
        shadowOf(Looper.getMainLooper()).idle();

        // The answer is loaded into the WebView as a script URL; it must carry callback id 7 and
        // the app info's sdk_type.
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script, script != null && script.contains("\"__callback_id\":\"7\"") && script.contains("\"sdk_type\":\"lg_sdk\""));
    }
}
