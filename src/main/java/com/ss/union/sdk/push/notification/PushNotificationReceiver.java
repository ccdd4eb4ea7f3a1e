/*
 * Receives two in-app broadcasts. A push arrival goes to the PushDispatcher and is then shown as a
 * notification. A tap on that notification goes to the dispatcher as a click. Both carry their
 * fields as the EXTRA_ extras, and the tap intent copies the arrival intent, so a click repeats
 * the arrival's extras, including uri when the push had one.
 */
package com.ss.union.sdk.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

/**
 * 推送消息的接收：推送通道以广播 ACTION_PUSH_ARRIVE 送来消息，交给 PushDispatcher 并展示通知；
 * 点击通知发出 ACTION_NOTIFICATION_CLICK，再交给 PushDispatcher
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_ARRIVE = "com.ss.union.sdk.push.ARRIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.ss.union.sdk.push.NOTIFICATION_CLICK";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_EXPIRE_TIME = "expire_time";
    public static final String EXTRA_URI = "uri";
    private static final String CHANNEL_ID = "lg_push";

    private final PushDispatcher dispatcher;
    /**
     * Counter for notification ids, starting at 1 with this receiver's first notification.
     */
    private int notificationId;

    public PushNotificationReceiver(PushDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_PUSH_ARRIVE);
        filter.addAction(ACTION_NOTIFICATION_CLICK);
        // From API 33 a runtime receiver can be marked not exported, so broadcasts from other apps
        // do not reach it; older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For either action, missing extras read as 0 for type and expire time and as null for the
        // strings.
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String extra = intent.getStringExtra(EXTRA_EXTRA);
        long expireTime = intent.getLongExtra(EXTRA_EXPIRE_TIME, 0);
        if (ACTION_PUSH_ARRIVE.equals(intent.getAction())) {
            dispatcher.dispatchPushArrive(context, type, title, content, extra, intent.getStringExtra(EXTRA_UID), expireTime);
            showNotification(context, intent, title, content);
        } else if (ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            String uri = intent.getStringExtra(EXTRA_URI);
            // A missing uri extra gives a null Uri rather than parsing null.
            dispatcher.dispatchNotificationClick(context, type, title, content, extra, uri == null ? null : Uri.parse(uri), expireTime);
        }
    }

    private void showNotification(Context context, Intent push, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Copies every extra of the arrival, switches the action to a click and limits delivery to
        // this app's package, so a tap comes back to this receiver.
        Intent click = new Intent(push).setAction(ACTION_NOTIFICATION_CLICK).setPackage(context.getPackageName());
        // The id doubles as the PendingIntent request code; with FLAG_UPDATE_CURRENT, a shared
        // code would make every earlier notification carry the newest push's extras.
        int id = ++notificationId;
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed from API 26, where notifications require a channel; creating an existing
            // channel again is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(id, builder.build());
    }
}
