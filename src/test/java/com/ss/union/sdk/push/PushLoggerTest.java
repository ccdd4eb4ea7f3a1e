/*
 * Sends push-arrive broadcasts to the app's own package, reads the notifications they post through
 * the NotificationManager shadow, and fires a notification's content intent as the user's tap. An
 * arrival and a click that come before the game sets its listeners must be handed over when the
 * listeners are set. Later ones must reach the listeners once each, in order. heard records every
 * listener call as text.
 */
package com.ss.union.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.push.callback.IPushService;
import com.ss.union.sdk.push.notification.PushNotificationReceiver;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppProcessRunner.class)
public class PushLoggerTest {
    private final AppHost host = AppHost.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    /** A push message as the push channel hands it to the app. */
    private void push(String title) {
        // setPackage keeps the broadcast to this app; the content is built from the title so each
        // message can be told apart in heard.
        app.sendBroadcast(new Intent(PushNotificationReceiver.ACTION_PUSH_ARRIVE).setPackage(app.getPackageName())
                .putExtra(PushNotificationReceiver.EXTRA_TYPE, 1)
                .putExtra(PushNotificationReceiver.EXTRA_TITLE, title)
                .putExtra(PushNotificationReceiver.EXTRA_CONTENT, "content of " + title)
                .putExtra(PushNotificationReceiver.EXTRA_UID, "u1"));
        host.settle(300);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void click(Notification notification) throws Exception {
        // Sending the PendingIntent stands for the user tapping the notification.
        notification.contentIntent.send();
        host.settle(300);
    }

    @Test
    public void aPushShowsANotificationAndItsClickReachesTheGame() throws Exception {
        host.initSdk();
        LGSDK.initWithApplication(app);
        IPushService service = LGSDK.getPushService();

        // before the game listens: the message and the click wait for it, and the click opens the game
        push("first");
        assertEquals(1, notifications().size());
        assertEquals("first", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        click(notifications().get(0));
        // With no listener yet, the click opens a new AppActivity on top instead of going back to
        // the host's own one.
        assertTrue(host.top() instanceof AppActivity && host.top() != host.activity());

        service.setPushArriveListener((context, type, title, content, extra, uid, expireTime) ->
                heard.add("arrive " + title + " " + content + " " + uid));
        service.setNotificationClickListener((context, type, title, content, extra, uri, expireTime) ->
                heard.add("click " + title));
        // Setting each listener handed it the message and the click that were waiting.
        assertEquals("[arrive first content of first u1, click first]", heard.toString());

        // once it listens, each is handed on as it comes, once
        push("second");
        // Both notifications stay posted.
        assertEquals(2, notifications().size());
        click(notifications().get(1));
        assertEquals("[arrive first content of first u1, click first, arrive second content of second u1, click second]",
                heard.toString());
    }
}
