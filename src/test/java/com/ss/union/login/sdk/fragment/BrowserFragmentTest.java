/*
 * Checks LGSDK.startBrowser. Before init it opens nothing. After init it shows a web view whose
 * first load is a validation page that carries the requested URL as redirect_url. The page's
 * bridge, registered as game_js_obj, is reached by reflection because the test holds it only as
 * Object. getAppInfo answers while the validation page is current and returns an empty string once
 * the target page starts.
 */
package com.ss.union.login.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.activity.MobileActivity;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Method;

@RunWith(AppProcessRunner.class)
public class BrowserFragmentTest {
    private final AppHost host = AppHost.start();

    @Test
    public void theBrowserShowsThePageWithItsBridge() throws Exception {
        // before init nothing opens
        LGSDK.startBrowser(host.activity(), "https://example.com/page?a=1");
        // Gives any launch half a second to happen before checking that the game's activity is
        // still on top.
        host.settle(500);
        assertEquals(host.activity(), host.top());

        host.initSdk();
        LGSDK.startBrowser(host.activity(), "https://example.com/page?a=1");
        assertTrue(host.settleUntil(() -> host.findView("ss_webview") != null, 30000));
        assertTrue(host.top() instanceof MobileActivity);
        WebView page = host.findView("ss_webview");
        // The target URL goes into redirect_url percent-encoded, so its ':', '/', '?' and '='
        // appear as escapes.
        assertEquals("https://u.sdk-host.example/uapp/front/validate?redirect_url=https%3A%2F%2Fexample.com%2Fpage%3Fa%3D1",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // the page's script asks the app for its info through game_js_obj, then closes itself
        Object bridge = shadowOf(page).getJavascriptInterface("game_js_obj");
        Method getAppInfo = bridge.getClass().getMethod("getAppInfo");
        // Each bridge method is made accessible before it is invoked, since the test reaches it
        // only by reflection.
        getAppInfo.setAccessible(true);
        JSONObject info = new JSONObject((String) getAppInfo.invoke(bridge));
        assertEquals(AppLog.getDid(), info.getString("device_id"));
        assertEquals("lg_sdk", info.getString("sdk_type"));

        // a deep link for a result opens only the app's own scheme
        Method forResult = bridge.getClass().getMethod("startDeeplinkForResult", String.class);
        forResult.setAccessible(true);
        // A plain web link is passed instead of the app's own scheme, and nothing may start
        // outside the app.
        forResult.invoke(bridge, "https://example.com/other");
        host.settle(500);
        assertTrue(host.startedElsewhere().isEmpty());

        // the validation sends the user on to the page asked for, which gets no app info
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://example.com/page?a=1", null);
        // After onPageStarted for the target page, the same bridge call returns an empty string.
        assertEquals("", getAppInfo.invoke(bridge));
        Method closePage = bridge.getClass().getMethod("closePage");
        closePage.setAccessible(true);
        closePage.invoke(bridge);
        // closePage ends the browser screen, so the game's activity comes back on top.
        assertTrue(host.settleUntil(() -> host.top() == host.activity(), 30000));
    }
}
