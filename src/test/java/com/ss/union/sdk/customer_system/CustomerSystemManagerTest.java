/*
 * Logs in as a guest and opens the customer service page. The WebView's loaded URL must carry the
 * app id, the language, the user's open_id as access token and a platform type. The user agent
 * must end with the SDK's suffix, and the exit button must remove the page.
 */
package com.ss.union.sdk.customer_system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.login.sdk.api.LoginPresenterTest;
import com.ss.union.login.sdk.model.User;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppProcessRunner.class)
public class CustomerSystemManagerTest {
    private final AppHost host = AppHost.start();

    @Test
    public void thePageOpensForTheUserAndCloses() {
        User user = LoginPresenterTest.loginAsGuest(host);
        LGSDK.getCustomerSystemService().showCustomerSystem(host.activity());
        // The page opens asynchronously, so this waits up to 30 seconds for the browser view.
        assertTrue(host.settleUntil(() -> host.findView("customer_system_browser") != null, 30000));

        WebView page = host.findView("customer_system_browser");
        // The access_token parameter is filled with the user's open_id.
        assertEquals("https://cs.support.example?aid=" + SdkManager.getInstance().getAid()
                        + "&sdk_language=zh-CN&access_token=" + user.open_id + "&platform_type=gamehub",
                shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUserAgentString().endsWith(";/android_gamehub_sdk"));

        host.call("tap rv_browser_exit");
        // Checked without settling, so exit removes the page at once.
        assertNull(host.findView("customer_system_browser"));
    }
}
