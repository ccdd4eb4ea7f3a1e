package com.catgm.jjfxs.android.ohayoo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.Weixin.WeixinManager;

/**
 * WeChat hands its answers back to the app here. A login's code, or its error code, goes on to the
 * script through WeixinManager.WxListen; other answers only close the page.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page has no view of its own: it hands the answer to the WeChat API and closes at
        // once.
        WeixinManager.api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() on the newest answer; without it, later calls would see the
        // intent that first created the page.
        setIntent(intent);
        WeixinManager.api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Only a successful login carries a code; any other result sends its error code as
            // text.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WeixinManager.WxListen(WeixinManager.OnCodeReturn, ((SendAuth.Resp) resp).code);
            } else {
                WeixinManager.WxListen(WeixinManager.OnAuthError, String.valueOf(resp.errCode));
            }
        }
    }
}
