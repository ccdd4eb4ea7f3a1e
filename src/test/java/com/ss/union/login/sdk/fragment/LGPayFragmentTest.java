/*
 * Runs a logged-in guest through LGSDK.tryPay and the cash-desk web page. openCashDesk builds a
 * signed order body with generateSign, starts the pay and waits until the top activity holds the
 * web view. The test fetches the desk page's HTML itself to find its weixin link, then drives the
 * page's WebViewClient. Every pay result goes through callback into results as "code message", so
 * the assertions read them in order. The host is released after each test.
 */
package com.ss.union.login.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import com.catgm.jjfxs.android.ohayoo.R;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.login.sdk.api.LoginPresenterTest;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.login.sdk.model.User;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(AppProcessRunner.class)
public class LGPayFragmentTest {
    private final AppHost host = AppHost.start();
    private final List<String> results = new ArrayList<>();
    /**
     * A code of 104 with the message "2---104:NOTPAY" is stored as "104 2---104:NOTPAY".
     */
    private final LGPayCallback callback = (code, message) -> results.add(code + " " + message);

    @After
    public void release() {
        host.release();
    }

    /** Orders 60 gems for the user, as the game does, and waits for the cash desk's page. */
    private WebView openCashDesk(User user) {
        String body = LGSDK.generateSign(user.open_id, "game-order-1", "60 gems", "600", "https://game.example/notify",
                "gems_60", null, 0, 0, null, null, "merchant-key");
        LGSDK.tryPay(host.activity(), body, callback);
        // The view is looked up on whatever activity is on top, so the wait covers the pay screen
        // still launching.
        assertTrue("no cash desk", host.settleUntil(() -> host.top().findViewById(R.id.ss_webview) != null, 30000));
        return host.top().findViewById(R.id.ss_webview);
    }

    @Test
    public void thePayEndsUnpaidOrCancelled() throws Exception {
        User user = LoginPresenterTest.loginAsGuest(host);
        WebView web = openCashDesk(user);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String page = shadowOf(web).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(page).openStream()) {
            // With the \A delimiter, next() returns the whole stream as one token, which is the
            // full HTML.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher weChatLink = Pattern.compile("href=\"(weixin://[^\"]+)\"").matcher(html);
        assertTrue(html, weChatLink.find());

        // a page of the desk that Alipay does not take loads in the page
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true return means the client took the load itself, and the last loaded URL shows it
        // loaded the page in this same web view.
        assertTrue(client.shouldOverrideUrlLoading(web, page + "&again=1"));
        assertEquals(page + "&again=1", shadowOf(web).getLastLoadedUrl());

        // WeChat's link opens WeChat; back from it, the page asks the server, where nobody paid the order
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with WeChat's name lets the link resolve, so opening it is recorded
        // in startedElsewhere.
        shadowOf(host.activity().getPackageManager()).installPackage(weChat);
        client.shouldOverrideUrlLoading(web, weChatLink.group(1));
        assertTrue(host.settleUntil(() -> !host.startedElsewhere().isEmpty(), 30000));
        assertEquals(weChatLink.group(1), host.startedElsewhere().get(0).getDataString());
        Activity pay = host.top();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the pay activity imitates the return from WeChat, and that return
        // makes the page query the order.
        instrumentation.callActivityOnPause(pay);
        instrumentation.callActivityOnResume(pay);
        assertTrue(host.settleUntil(() -> !results.isEmpty(), 30000));
        // The fake server reports the order as unpaid, which ends the first pay with code 104.
        assertEquals("104 2---104:NOTPAY", results.get(0));

        // back on the desk cancels the next pay
        openCashDesk(user);
        host.call("back");
        assertTrue(host.settleUntil(() -> results.size() == 2, 30000));
        // Back on the desk produces the second result: code 104, a message starting with -1, and
        // the cancel text.
        assertEquals("104 -1---用户点击返回按钮取消支付", results.get(1));

        // a result that comes after the pay, with no new activity set, is taken without a crash
        SdkManager.getInstance().onActivityResult(9, new Intent().putExtra("result_code", "authentication"));
    }
}
