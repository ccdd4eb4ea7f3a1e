/*
 * Started by ScreenRecordFragment with the consent result in its extras; onStartCommand posts a
 * low-importance notification, enters the foreground with the media-projection type, then passes
 * the extras to onProjectionResult. onProjectionResult is also called directly on the older path,
 * so it takes any Context and reports a null projection through ScreenRecordFragment.notifyFail.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.fragment.ScreenRecordFragment;

/**
 * Android 10 起投屏须在 mediaProjection 类型的前台服务中进行：服务先进入前台，再取得 MediaProjection
 * 交给录屏。录制结束时由 ScreenRecordHelper 停止本服务。
 */
@TargetApi(Build.VERSION_CODES.Q)
public class RecordMediaProjectService extends Service {
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_RESULT_DATA = "result_data";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not make a duplicate, so this can run on
        // every start.
        manager.createNotificationChannel(new NotificationChannel("lg_screen_record", "录屏", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "lg_screen_record")
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("正在录屏")
                .build();
        startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        // Missing extras give a result code of 0 and null data.
        onProjectionResult(this, intent.getIntExtra(EXTRA_RESULT_CODE, 0), (Intent) intent.getParcelableExtra(EXTRA_RESULT_DATA));
        // START_NOT_STICKY keeps the system from restarting the service without the consent
        // intent.
        return START_NOT_STICKY;
    }

    /**
     * 用系统授权结果取得 MediaProjection 并交给录屏，取不到时按授权失败回调
     */
    public static void onProjectionResult(Context context, int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection projection = manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            ScreenRecordFragment.notifyFail();
            return;
        }
        VideoShareManager.getInstance().onProjectionReady(projection);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }
}
