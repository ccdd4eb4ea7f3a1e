/*
 * Acts as WeChat answering the app's login request, and checks that each answer reaches the game
 * script as a WeixinListen call. Both answers are sent through the open SDK's messaging, one after
 * the other, and the captured script output must list them in order.
 */
package com.catgm.jjfxs.android.ohayoo.wxapi;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.cocos2dx.javascript.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Capturing makes the host record every script call, which output() returns; release() ends it
     * after each test.
     */
    private final AppHost host = AppHost.start().capture();

    @After
    public void release() {
        host.release();
    }

    /** Plays WeChat's part: sends its answer to the app's entry activity, as WeChat does once the user is done. */
    private void answer(SendAuth.Resp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // With the token key and the sendresp content below, the message takes the form of an
        // answer from WeChat itself, not of a request.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.activity().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(host.activity(), args);
        // Waits 1.5 s for the entry activity to handle the answer before the next one is sent.
        host.settle(1500);
    }

    @Test
    public void loginAnswersReachTheScript() {
        // Registers the app with WeChat first, as the game does before any login.
        host.call("org.cocos2dx.javascript.Weixin.WeixinManager regToWx");
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "wx-code-1";
        answer(granted);
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answer(refused);

        // A granted answer passes on its code; a refused one passes its error code as text, and
        // ERR_AUTH_DENIED is -4.
        assertEquals("WeixinListen({\"status\":\"OnCodeReturn\",\"param\":\"wx-code-1\"})\n"
                + "WeixinListen({\"status\":\"OnAuthError\",\"param\":\"-4\"})\n", host.output());
    }
}
