/*
 * Tests the WeChat bridge by driving the manager's static methods through AppHost as the game
 * script would, then checking what reached the script or WeChat. installWeChat registers a fake
 * WeChat package that the open SDK accepts, and sentToWeChat reads back the last request sent to
 * it. Each test calls regToWx before any request. Both helpers are public static, so other test
 * classes can reuse them.
 */
package org.cocos2dx.javascript.Weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeixinManagerTest {
    /**
     * Each host call line starts with this class name and a space, then the static method and its
     * arguments.
     */
    private static final String MANAGER = "org.cocos2dx.javascript.Weixin.WeixinManager ";
    /**
     * WeChat's metadata names this class as its pay entry.
     */
    public static final String PAY_ENTRY = "com.tencent.mm.PayEntry";

    /**
     * JUnit makes a new instance for each test, so each test gets a host of its own.
     */
    private final AppHost host = AppHost.start().capture();

    @After
    public void release() {
        // Runs after every test, so the next test does not find this host still holding state.
        host.release();
    }

    /**
     * Installs an app as WeChat: its package name, the signing certificate that the open SDK checks WeChat against
     * (the SDK's own constant), and the pay entry that WeChat names in its metadata.
     */
    public static void installWeChat() throws Exception {
        // The SDK class is found through WXAPIFactory's package, so the lookup follows wherever
        // the SDK keeps it; setAccessible lets the test read the field whatever its access.
        Field signature = Class.forName(WXAPIFactory.class.getPackage().getName() + ".WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A one-element array holding exactly the signature the SDK compares against, so its check
        // on WeChat's signing passes.
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        // Once the shadow package manager knows the package, the SDK's lookups find WeChat as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The last request that reached WeChat, as it reached it. */
    public static Intent sentToWeChat(AppHost host) {
        // Fails here if no intent left the app at all.
        List<Intent> sent = host.startedElsewhere();
        assertFalse("nothing reached WeChat", sent.isEmpty());
        Intent last = sent.get(sent.size() - 1);
        // The intent must be explicit: it is the component's package, not an action, that names
        // WeChat.
        assertEquals("com.tencent.mm", last.getComponent().getPackageName());
        return last;
    }

    @Test
    public void loginWithoutWeChatTellsTheScript() {
        host.call(MANAGER + "regToWx");
        host.call(MANAGER + "sendAuthRequest");
        // Without WeChat installed, the login gives exactly one callback, with an empty param and
        // a trailing newline.
        assertEquals("WeixinListen({\"status\":\"OnWXAppUnInstalled\",\"param\":\"\"})\n", host.output());
    }

    @Test
    public void loginAsksWeChatForTheUserInfoScope() throws Exception {
        installWeChat();
        host.call(MANAGER + "regToWx");
        host.call(MANAGER + "sendAuthRequest");
        // The request is rebuilt from the intent's extras, so the test sees the fields as WeChat
        // would read them.
        SendAuth.Req req = new SendAuth.Req(sentToWeChat(host).getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("none", req.state);
        // A login handed to WeChat gives the script no callback yet.
        assertEquals("", host.output());
    }

    @Test
    public void shareTextSendsTheText() throws Exception {
        installWeChat();
        host.call(MANAGER + "regToWx");
        // The quotes keep the text as a single argument despite its spaces.
        host.call(MANAGER + "ShareText \"a text to share\"");
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat(host).getExtras());
        assertEquals("a text to share", ((WXTextObject) req.message.mediaObject).text);
        // The same text also fills the message description.
        assertEquals("a text to share", req.message.description);
    }

    @Test
    public void shareWebSendsTheLinkToTheTimelineOrAChat() throws Exception {
        installWeChat();
        host.call(MANAGER + "regToWx");
        // Arguments are link, title, description, image path and scene flag; a flag of 1 picks the
        // timeline, and a thumbnail is set even for this image path.
        host.call(MANAGER + "shareWeb https://example.com/g Title Words /none.png 1");
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat(host).getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://example.com/g", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title", req.message.title);
        assertEquals("Words", req.message.description);
        assertNotNull(req.message.thumbData);

        host.call(MANAGER + "shareWeb https://example.com/g Title Words /none.png 0");
        // sentToWeChat takes the last intent, so this reads the second request, where a flag of 0
        // picks a chat.
        assertEquals(SendMessageToWX.Req.WXSceneSession, new SendMessageToWX.Req(sentToWeChat(host).getExtras()).scene);
    }
}
