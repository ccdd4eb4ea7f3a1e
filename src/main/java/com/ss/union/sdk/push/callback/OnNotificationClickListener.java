/*
 * Receives a tapped notification's fields; uri is null when the push carried none.
 */
package com.ss.union.sdk.push.callback;

import android.content.Context;
import android.net.Uri;

public interface OnNotificationClickListener {
    void onNotificationClick(Context context, int type, String title, String content, String extra, Uri uri, long expireTime);
}
