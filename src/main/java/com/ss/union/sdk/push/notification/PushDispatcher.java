/*
 * Routes push events to listeners registered by the host app, and holds one undelivered event of
 * each kind until a listener appears. dispatchNotificationClick and dispatchPushArrive call the
 * listener directly when one is set. Otherwise they store the arguments in an entity, and the
 * matching setter replays that entity once and then clears it. A click with no listener also opens
 * the app's launcher activity, which gives the app a chance to register its listener and receive
 * the stored click. Only the most recent pending event of each kind is kept, because each store
 * overwrites the field.
 */
package com.ss.union.sdk.push.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ss.union.sdk.push.PushLogger;
import com.ss.union.sdk.push.entity.NotificationClickEntity;
import com.ss.union.sdk.push.entity.PushArriveEntity;
import com.ss.union.sdk.push.callback.OnNotificationClickListener;
import com.ss.union.sdk.push.callback.OnPushMessageArriveListener;

public class PushDispatcher {
  private OnNotificationClickListener notificationClickListener;

  private OnPushMessageArriveListener pushArriveListener;

  /**
   * Holds the last click that arrived with no listener. It is replaced by every later unhandled
   * click and cleared after it is replayed.
   */
  private NotificationClickEntity pendingClickEntity;

  private PushArriveEntity pendingArriveEntity;

  public void dispatchNotificationClick(Context context, int type, String title, String content, String extra, Uri uri, long expireTime) {
    if (notificationClickListener != null) {
      notificationClickListener.onNotificationClick(
          context,
          type,
          title,
          content,
          extra,
          uri,
          expireTime
      );
    } else {
      PushLogger.debug("onNotificationClickListener is null...");
      pendingClickEntity = new NotificationClickEntity(context, type, title, content, extra, expireTime, uri);
      // Bringing the app up is what gives it a chance to register a listener. Arrival events get
      // no such launch.
      startLaunchActivity(context);
    }
  }

  public void setNotificationClickListener(OnNotificationClickListener listener) {
    this.notificationClickListener = listener;
    // Setting a null listener leaves the pending click in place, so the next non-null listener
    // still receives it.
    if (pendingClickEntity != null && listener != null) {
      PushLogger.debug("current notificationClickEntity = " + pendingClickEntity.toString());
      notificationClickListener.onNotificationClick(
          pendingClickEntity.context,
          pendingClickEntity.type,
          pendingClickEntity.title,
          pendingClickEntity.content,
          pendingClickEntity.extra,
          pendingClickEntity.uri,
          pendingClickEntity.expireTime
      );
      pendingClickEntity = null;
    }
  }

  public void dispatchPushArrive(Context context, int type, String title, String content, String extra, String uid, long expireTime) {
    if (pushArriveListener != null) {
      pushArriveListener.onPushArrive(context, type, title, content, extra, uid, expireTime);

    } else {
      PushLogger.debug("onPushMessageArriveListener is null , wait to process stickyEvent... ");
      // The arrival is not delivered now; it waits until setPushArriveListener is called with a
      // non-null listener.
      pendingArriveEntity = new PushArriveEntity(context, type, title, content, extra, expireTime, uid);
    }
  }

  public void setPushArriveListener(OnPushMessageArriveListener listener) {
    this.pushArriveListener = listener;
    // A null listener clears the registration; a pending event waits for the next listener.
    if (pendingArriveEntity != null && listener != null) {
      PushLogger.debug("current pushArriveEntity = " + pendingArriveEntity.toString());
      pushArriveListener.onPushArrive(
          pendingArriveEntity.context,
          pendingArriveEntity.type,
          pendingArriveEntity.title,
          pendingArriveEntity.content,
          pendingArriveEntity.extra,
          pendingArriveEntity.uid,
          pendingArriveEntity.expireTime
      );
      pendingArriveEntity = null;
    }
  }

  public void startLaunchActivity(Context context) {
    try {
      // Any exception from resolving or starting the intent is logged rather than thrown, so a
      // click dispatch never fails for its caller.
      context.startActivity(createLaunchIntent(context, context.getPackageName()));
    } catch (Exception e) {
      PushLogger.error("startLaunchActivity error : " + e);
    }
  }

  /**
   * Returns null when the package has no launch activity. Exceptions inside are swallowed, and the
   * intent is returned as built so far, possibly null.
   */
  private Intent createLaunchIntent(Context packageContext, String packageName) {
    Intent launchIntent = null;
    try {
      PackageManager packageManager = packageContext.getPackageManager();
      launchIntent = packageManager.getLaunchIntentForPackage(packageName);
      if (launchIntent == null) {
        return null;
      }

      if (!launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      }
      launchIntent.setPackage(null);
      // NEW_TASK is needed because the context passed in may not be an Activity.
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    } catch (Exception e) {
    }

    return launchIntent;
  }
}
