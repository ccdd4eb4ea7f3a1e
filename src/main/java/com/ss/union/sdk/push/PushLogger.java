/*
 * Holds the single push service: one PushDispatcher that keeps the listeners, and a receiver that
 * the first init call creates and registers to feed arrivals and clicks into it. Listeners go
 * straight to the dispatcher, so they may be set before or after init. The static debug and error
 * methods log under tag LGPush.
 */
package com.ss.union.sdk.push;

import android.app.Application;
import android.util.Log;

import com.ss.union.sdk.push.callback.IPushService;
import com.ss.union.sdk.push.callback.OnNotificationClickListener;
import com.ss.union.sdk.push.callback.OnPushMessageArriveListener;
import com.ss.union.sdk.push.notification.PushDispatcher;
import com.ss.union.sdk.push.notification.PushNotificationReceiver;

/**
 * 推送服务（LGSDK.getPushService）：init 后接收推送消息，监听经 PushDispatcher 收到到达与点击
 */
public class PushLogger implements IPushService {
    private static final String TAG = "LGPush";
    private static PushLogger instance;

    private final PushDispatcher dispatcher = new PushDispatcher();
    private PushNotificationReceiver receiver;

    private PushLogger() {
    }

    public static synchronized PushLogger getInstance() {
        if (instance == null) {
            instance = new PushLogger();
        }
        return instance;
    }

    public synchronized void init(Application application) {
        // Later init calls do nothing, so the receiver is registered once; synchronized keeps two
        // threads from both registering.
        if (receiver == null) {
            receiver = new PushNotificationReceiver(dispatcher);
            receiver.register(application);
        }
    }

    @Override
    public void setNotificationClickListener(OnNotificationClickListener listener) {
        dispatcher.setNotificationClickListener(listener);
    }

    @Override
    public void setPushArriveListener(OnPushMessageArriveListener listener) {
        dispatcher.setPushArriveListener(listener);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
