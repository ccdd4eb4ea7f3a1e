/*
 * Receives each arriving push message with the fields read from its broadcast.
 */
package com.ss.union.sdk.push.callback;

import android.content.Context;

public interface OnPushMessageArriveListener {
    void onPushArrive(Context context, int type, String title, String content, String extra, String uid, long expireTime);
}
