/*
 * Keeps one shared WeChat API client and sends app payment requests through it. initWxPay must run
 * before pay, because pay uses the static iwxapi created there. pay copies the order fields into a
 * PayReq without checking them.
 */
package org.cocos2dx.javascript.wx.pay;

import android.app.Application;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.MIConst;

public class WxPay {
    /**
     * Public and static, so any class can read or replace it, and it stays null until initWxPay
     * runs.
     */
    public static IWXAPI iwxapi;

    public static void initWxPay(Application application) {
        //注册应用的 ID
        iwxapi = WXAPIFactory.createWXAPI(application, MIConst.WX_APP_ID);
        Log.v("WxPay", "initWxPay");
    }

    public static IWXAPI getIwxapi() {
        return iwxapi;
    }

    public static void pay(String appId,String partnerId,String prepayId,String packageValue,String nonceStr,String timeStamp,String sign) {
        try {
            Log.v("WxPay", "pay appId:"+appId);
            PayReq request = new PayReq(); //调用微信支付的类
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.packageValue = packageValue;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;
            // 发起微信支付请求
            iwxapi.sendReq(request);
        } catch (Exception e) {
            // A null iwxapi, from pay running before initWxPay, ends up here and is only logged,
            // and the caller gets no result either way.
            Log.e("WxPay pay error:", e.getMessage());
        }
    }
}
