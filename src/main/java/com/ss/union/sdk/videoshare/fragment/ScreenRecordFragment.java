/*
 * Asks the system once for screen-capture consent and routes the answer: a refusal goes to
 * notifyFail; an approval goes through the foreground RecordMediaProjectService when both the
 * device and the app's target are Android 10 or later, and otherwise straight to
 * onProjectionResult. The host activity is finished in every case, and a failure reaches the
 * recorder as message 1001 on VideoShareManager's handler.
 */
package com.ss.union.sdk.videoshare.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;

/**
 * MobileActivity 的录屏流程（透明页）：申请系统投屏授权，把结果交给录屏后关闭页面
 */
public class ScreenRecordFragment extends Fragment {
    private static final int REQUEST_MEDIA_PROJECTION = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the fragment is recreated, so the consent dialog is not launched a second
        // time.
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }
        Activity activity = getActivity();
        // A cancelled dialog gives a result code other than RESULT_OK, or null data.
        if (resultCode != Activity.RESULT_OK || data == null) {
            notifyFail();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            Intent service = new Intent(activity, RecordMediaProjectService.class);
            service.putExtra(RecordMediaProjectService.EXTRA_RESULT_CODE, resultCode);
            service.putExtra(RecordMediaProjectService.EXTRA_RESULT_DATA, data);
            // The projection is obtained inside the service once it is in the foreground, not
            // here.
            activity.startForegroundService(service);
        } else {
            RecordMediaProjectService.onProjectionResult(activity, resultCode, data);
        }
        activity.finish();
    }

    /**
     * 投屏授权被拒绝或不可用：经录屏的主线程 handler（消息 1001）回调失败
     */
    public static void notifyFail() {
        // With no handler set, the failure is not reported anywhere.
        MessageHandler handler = VideoShareManager.getInstance().getHandler();
        if (handler != null) {
            LGScreenRecordResult result = new LGScreenRecordResult();
            result.setErrno(-2003);
            result.setErrMsg("未获得录屏授权");
            Message.obtain(handler, 1001, result).sendToTarget();
        }
    }
}
