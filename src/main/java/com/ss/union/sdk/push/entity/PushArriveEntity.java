/*
 * Holds one arrived push's fields in public fields, as the arrival listener receives them.
 */
package com.ss.union.sdk.push.entity;

import android.content.Context;

/**
 * 尚无监听时暂存的一条到达的推送
 */
public class PushArriveEntity {
    public Context context;
    public int type;
    public String title;
    public String content;
    public String extra;
    public String uid;
    public long expireTime;

    /**
     * expireTime comes before uid here, the reverse of the listener's parameter order.
     */
    public PushArriveEntity(Context context, int type, String title, String content, String extra, long expireTime, String uid) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.content = content;
        this.extra = extra;
        this.expireTime = expireTime;
        this.uid = uid;
    }
}
