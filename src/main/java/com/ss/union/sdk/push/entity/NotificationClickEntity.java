/*
 * Holds one notification tap's fields in public fields, as the click listener receives them.
 */
package com.ss.union.sdk.push.entity;

import android.content.Context;
import android.net.Uri;

/**
 * 尚无监听时暂存的一次通知点击
 */
public class NotificationClickEntity {
    public Context context;
    public int type;
    public String title;
    public String content;
    public String extra;
    public Uri uri;
    public long expireTime;

    /**
     * The constructor takes expireTime before uri, unlike the listener's parameter order.
     */
    public NotificationClickEntity(Context context, int type, String title, String content, String extra, long expireTime, Uri uri) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.content = content;
        this.extra = extra;
        this.expireTime = expireTime;
        this.uri = uri;
    }
}
