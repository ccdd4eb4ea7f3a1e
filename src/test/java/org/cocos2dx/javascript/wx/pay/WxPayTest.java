/*
 * Checks that a WeChat payment started from the app reaches WeChat intact. The test installs
 * WeChat, starts the app host, and calls the pay method with one command string. It then takes the
 * Intent sent to WeChat, checks that it targets WeChat's pay entry, and rebuilds a PayReq from its
 * extras to compare each order field with its input.
 */
package org.cocos2dx.javascript.wx.pay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.Weixin.WeixinManagerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxPayTest {

    @Test
    public void payHandsTheOrderToWeChatUnchanged() throws Exception {
        WeixinManagerTest.installWeChat();
        AppHost host = AppHost.start();
        // After the class and method names come seven space-separated order fields, in the same
        // order as the assertions below.
        host.call("org.cocos2dx.javascript.wx.pay.WxPay pay wxa1 1900000109 wx201410272009395522657a690389285100"
                + " Sign=WXPay 5K8264ILTKCH16CQ2502SI8ZNMTM67VS 1412000000 C380BEC2BFD727A4B6845133519F3AD6");
        Intent sent = WeixinManagerTest.sentToWeChat(host);
        // The Intent must name its component explicitly; an implicit Intent gives a null component
        // here, and the test fails with a NullPointerException.
        assertEquals(WeixinManagerTest.PAY_ENTRY, sent.getComponent().getClassName());
        PayReq req = new PayReq();
        req.fromBundle(sent.getExtras());
        assertEquals("wxa1", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("wx201410272009395522657a690389285100", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("5K8264ILTKCH16CQ2502SI8ZNMTM67VS", req.nonceStr);
        assertEquals("1412000000", req.timeStamp);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", req.sign);
    }
}
