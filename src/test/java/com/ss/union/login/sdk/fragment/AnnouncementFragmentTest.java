/*
 * Checks an update announcement that arrives at init. The announce entry points its download_url
 * at the fake server's download route with a size of SIZE. The host inits the SDK, and the update
 * page shows with mixed content never allowed. Tapping update is then followed until the
 * announcement's screen has closed and the whole package has been written under the app's files.
 */
package com.ss.union.login.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ss.union.login.sdk.api.LoginPresenterTest;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import sdkserver.InitRoutes;
import sdkserver.SdkServer;

@RunWith(AppProcessRunner.class)
public class AnnouncementFragmentTest {
    /**
     * The byte count asked of the server in the query, and the exact length the saved file must
     * reach.
     */
    private static final int SIZE = 20_000_000;

    private final AppHost host = AppHost.start();

    @After
    public void release() {
        host.release();
    }

    /** The server announces a new version at init; the user takes it, and its package downloads after the window closes. */
    @Test
    public void theUpdateTheUserTakesDownloadsToTheEnd() throws Exception {
        InitRoutes.announces.put(new JSONObject().put("id", 7).put("type", 1).put("rate", 2)
                .put("url", "https://example.com/update").put("title", "New version")
                .put("download_url", SdkServer.start().url() + "/download/game.apk?size=" + SIZE)
                .put("package_name", "com.example.game").put("app_name", "Game"));
        host.initSdk();
        LoginPresenterTest.waitFor(host, "update_btn");
        WebView page = host.findView("webview");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        host.call("tap update_btn");
        File apk = new File(host.activity().getFilesDir(), "downloads/game.apk");
        // Both conditions must hold together: the game's activity is back on top and the file is
        // complete. The looper runs for up to 30 s.
        assertTrue(host.settleUntil(() -> host.top() == host.activity() && apk.length() == SIZE, 30000));
    }
}
