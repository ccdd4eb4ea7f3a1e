/*
 * Lets the game set the listeners for pushed messages and notification taps.
 */
package com.ss.union.sdk.push.callback;

/**
 * 推送服务：接收推送到达与通知点击
 */
public interface IPushService {
    void setNotificationClickListener(OnNotificationClickListener listener);

    void setPushArriveListener(OnPushMessageArriveListener listener);
}
