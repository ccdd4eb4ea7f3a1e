/*
 * Drives the privacy-policy screen that SDK init shows, through an AppHost that taps views by name
 * and runs the main looper until a condition holds. denyWarnsOnceThenExits checks that a first
 * deny only shows the warning toast. It then checks that a second deny kills the app's own
 * process, closes the dialog and keeps InitSDK out of the host's output.
 * aPageShowsAgainAfterAFailedLink opens the agreement page from the policy text and feeds the
 * page's WebViewClient a failed main-frame load by hand. It then reloads the agreement and expects
 * the page to be visible again.
 */
package com.ss.union.sdk.init.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

@RunWith(AppProcessRunner.class)
@Config(shadows = PrivacyPolicyFragmentTest.ShadowKilledProcess.class)
public class PrivacyPolicyFragmentTest {
    private final AppHost host = AppHost.start().capture();

    @After
    public void release() {
        host.release();
    }

    /** Keeps the app's exit from ending the tests: the kill is noted, and its failure stops the exit before System.exit. */
    @Implements(Process.class)
    public static class ShadowKilledProcess {
        /**
         * Pid given to the last killProcess call; it stays 0 until a call happens, which the check
         * after the first deny relies on.
         */
        static int killed;

        @Implementation
        protected static void killProcess(int pid) {
            killed = pid;
            throw new IllegalStateException("killed");
        }
    }

    @Test
    public void denyWarnsOnceThenExits() {
        host.call(AppHost.INIT_SDK);
        host.settleUntil(() -> host.findView("lg_privacy_policy_deny") != null, 30000);
        host.call("tap lg_privacy_policy_deny");
        // The expected text is looked up by resource name at run time, so it follows whatever the
        // app's strings hold.
        String warning = RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("lg_privacy_policy_waring_toast", "string", RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(warning, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNotNull(host.findView("lg_privacy_policy_agree"));
        // A first deny must not reach killProcess.
        assertEquals(0, ShadowKilledProcess.killed);

        host.call("tap lg_privacy_policy_deny");
        // The second deny called killProcess with this process's own pid.
        assertEquals(Process.myPid(), ShadowKilledProcess.killed);
        assertNull(host.findView("lg_privacy_policy_agree"));
        // The output is also the assertion message, so a failure shows what was printed.
        assertFalse(host.output(), host.output().contains("InitSDK"));
    }

    /** An agreement page whose link failed to load shows again when the user goes back to the page before. */
    @Test
    public void aPageShowsAgainAfterAFailedLink() {
        host.call(AppHost.INIT_SDK);
        host.settleUntil(() -> host.findView("lg_privacy_policy_webView") != null, 30000);
        // The first clickable span in the policy text opens the agreement page.
        TextView policy = host.findView("lg_privacy_policy_webView");
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        host.settleUntil(() -> host.findView("ss_webview") != null, 30000);
        WebView page = host.findView("ss_webview");
        // Kept so the same agreement can be loaded again after the failed link.
        String agreement = shadowOf(page).getLastLoadedUrl();

        String link = "https://agreement.example/missing";
        // a main-frame request: isForMainFrame answers true
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(link) : true);
        // The client's callbacks are called by hand in the order a real load gives them (start,
        // error, finish), because nothing is fetched here.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, link, null);
        client.onReceivedError(page, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        client.onPageFinished(page, link);
        // A failed main-frame load leaves the page hidden.
        assertEquals(View.GONE, page.getVisibility());

        // back to the page before, which loads again
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        // With the shadow set to run a successful load's client callbacks, loadUrl reports the
        // agreement as loaded without error.
        page.loadUrl(agreement);
        // Idling the main looper runs whatever the callbacks posted before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}
