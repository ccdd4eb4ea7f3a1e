/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the
 * receiver of the carrier login's analytics events.
 */
package com.bytedance.sdk.account.platform.onekey;

import org.json.JSONObject;

public interface c {
    void onEvent(String eventName, JSONObject params);
}
