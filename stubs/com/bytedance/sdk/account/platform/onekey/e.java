/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the
 * configuration of the carrier one-key login: the event receiver and the app credentials of the
 * three carriers (mobile in b, unicom in c, telecom in a).
 */
package com.bytedance.sdk.account.platform.onekey;

public class e {
    final c eventReceiver;
    String mobileAppId;
    String mobileAppKey;
    String unicomAppKey;
    String unicomAppSecret;
    String telecomAppKey;
    String telecomAppSecret;

    public e(c eventReceiver) {
        this.eventReceiver = eventReceiver;
    }

    public e b(String appId, String appKey) {
        mobileAppId = appId;
        mobileAppKey = appKey;
        return this;
    }

    public e c(String appKey, String appSecret) {
        unicomAppKey = appKey;
        unicomAppSecret = appSecret;
        return this;
    }

    public e a(String appKey, String appSecret) {
        telecomAppKey = appKey;
        telecomAppSecret = appSecret;
        return this;
    }
}
