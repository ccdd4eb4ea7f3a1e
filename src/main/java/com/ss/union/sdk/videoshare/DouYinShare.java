/*
 * Sends images or videos to the target app's share screen through the open-platform API and
 * reports the outcome to the caller's callback. The constructor registers a broadcast receiver for
 * the stay-in-app action and an activity lifecycle listener. Both are removed when the DTO's
 * activity is destroyed, or by release. share stores the callback and DTO, then validates in
 * isShareRejected: app support, a non-empty path list, storage permission for recording files
 * (which are moved into the album), and at least one existing path. It then either reports the
 * error or builds and sends the request; success arrives later through the broadcast.
 */
package com.ss.union.sdk.videoshare;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.gamecommon.util.PackageUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.service.ScreenRecordController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DouYinShare {
    private Context context;
    /**
     * Both are replaced on each share call and cleared by release. The receiver reads them
     * whenever the broadcast arrives.
     */
    private LGDouYinShareCallback callback;
    private LGDouYinShareDTO shareDto;

    /**
     * Any intent matching the registered action counts as success; its contents are not inspected.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyShareSuccess();
        }
    };

    private void notifyShareSuccess() {
        // After release the callback is null, so no result or status is sent. The event is still
        // logged and the share session is still stopped.
        if (callback != null) {
            LGDouYinShareResult lgShareResult = new LGDouYinShareResult();
            lgShareResult.stayInDouYin = true;
            lgShareResult.setErrno(0);
            callback.onSuc(lgShareResult);
            reportShareStatus(1);
        }
        // Without a DTO the video success label is used.
        EventLogger.logEvent("Light_GAME", "share_douyin", shareDto != null ?
                (shareDto.type == LGDouYinShareDTO.Type.VIDEO ? "douyin_share_type_video_success" : "douyin_share_type_image_success") : "douyin_share_type_video_success");
        VideoShareManager.getInstance().stopDouYinShare();
    }

    DouYinShare(Context context) {
        this.context = context;
        // Registration of the receiver happens inside registerLifecycleCallbacks, so constructing
        // the object already starts listening.
        registerLifecycleCallbacks();
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerLifecycleCallbacks() {
        registerShareReceiver();
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the current DTO's activity triggers cleanup. If share has never been
                // called, shareDto is null, and nothing is removed until release.
                if (shareDto != null && shareDto.activity == activity) {
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    unregisterShareReceiver();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void registerShareReceiver() {
        try {
            // A registration failure is only logged; the share then proceeds without any success
            // broadcast reaching this object.
            context.registerReceiver(shareReceiver, new IntentFilter("com.aweme.opensdk.action.stay.in.dy"));
        } catch (Exception e) {
            DebugLog.log("LightGameLog", "fun_dy_share 抖音分享", "registerShareSucReceiver()" + " Exception" + Log.getStackTraceString(e));
        }
    }

    private void unregisterShareReceiver() {
        try {
            // Both onActivityDestroyed and release can unregister, and unregistering a receiver
            // that is not registered throws IllegalArgumentException. That exception is caught and
            // logged here.
            context.unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            DebugLog.log("LightGameLog", "fun_dy_share 抖音分享", "unRegisterShareSucReceiver()" + Log.getStackTraceString(e));
        }
    }

    static boolean isDouYinAppSupported(Context context) {
        TiktokOpenApi tiktokApi = TikTokOpenApiFactory.create(context, 1);
        return tiktokApi.isAppSupportShare();
    }

    void share(LGDouYinShareCallback callback, LGDouYinShareDTO shareDto) {
        DebugLog.log("LightGameLog", "fun_dy_share 抖音分享", "douYinShare()");
        EventLogger.logEventMap("share", "call_share", null);
        this.callback = callback;
        this.shareDto = shareDto;
        // The client is built on the DTO's activity, because the share screen is launched from
        // that activity.
        TiktokOpenApi tiktokApi = TikTokOpenApiFactory.create(shareDto.activity, 1);
        // isShareRejected returns true once it has already reported a failure, and then no request
        // is sent.
        if (isShareRejected(shareDto, tiktokApi)) return;
        sendShareRequest(shareDto, tiktokApi);
    }

    private boolean isShareRejected(LGDouYinShareDTO shareDto, TiktokOpenApi tiktokApi) {
        LGDouYinShareResult shareResult = new LGDouYinShareResult();
        // When share is unsupported, a missing package gives -1001, and an installed but
        // unsupported app gives -1002.
        if (!tiktokApi.isAppSupportShare()) {
            if (!PackageUtils.isPackageInstalled(context, "com.ss.android.ugc.aweme")) {
                shareResult.setErrno(-1001);
                reportError(shareDto.activity, shareResult, "douyin_app_un_installed");
                return true;
            }
            shareResult.setErrno(-1002);
            reportError(shareDto.activity, shareResult, "douyin_app_un_sup");
            return true;
        }
        // An empty list fails with -1003 before any file work is done.
        if (shareDto.pathList.isEmpty()) {
            shareResult.setErrno(-1003);
            reportError(shareDto.activity, shareResult, "douyin_error_other");
            return true;
        }
        // Storage permission matters only when some path is a recording file; without both
        // permissions the share fails with -1005.
        if (containsRecordFile(shareDto.pathList)) {
            if (hasStoragePermission(shareDto)) {
                // The list is swapped for the moved paths before the existence check, so that
                // check looks at the new locations.
                shareDto.pathList = moveRecordFilesToAlbum(shareDto);
            } else {
                //读取或写入权限未授权
                shareResult.setErrno(-1005);
                reportError(shareDto.activity, shareResult, "douyin_error_other");
                return true;
            }
        }
        // One existing path is enough to pass; if none exist the share fails with -1004.
        if (!anyPathExists(shareDto)) {
            shareResult.setErrno(-1004);
            reportError(shareDto.activity, shareResult, "douyin_error_other");
            return true;
        }
        return false;
    }

    private void sendShareRequest(LGDouYinShareDTO shareDto, TiktokOpenApi tiktokApi) {
        Share.Request request = new Share.Request();
        TikTokMediaContent tikTokMediaContent = new TikTokMediaContent();
        // Any type other than VIDEO is sent as images.
        if (shareDto.type == LGDouYinShareDTO.Type.VIDEO) {
            TikTokVideoObject tikTokVideoObject = new TikTokVideoObject();
            tikTokVideoObject.mVideoPaths = shareDto.pathList;
            tikTokMediaContent.mMediaObject = tikTokVideoObject;
        } else {
            TikTokImageObject tikTokImageObject = new TikTokImageObject();
            tikTokImageObject.mImagePaths = shareDto.pathList;
            tikTokMediaContent.mMediaObject = tikTokImageObject;
        }
        // The hashtag comes from the editing config, not from the DTO.
        request.mHashTag = SdkConfigHolder.getInstance().getEditingConfig().sharingTopic;
        request.mMediaContent = tikTokMediaContent;
        // The type name travels as the request state, and the response is directed to the entry
        // activity named here.
        request.mState = shareDto.type.getName();
        request.callerLocalEntry = TikTokShareEntryActivity.class.getName();
        // The micro-app info is attached only when the DTO carries it.
        if (this.shareDto.dyMicroAppInfo != null) {
            request.mMicroAppInfo = this.shareDto.dyMicroAppInfo;
        }
        // Nothing is reported to the callback here; success comes later through shareReceiver.
        tiktokApi.share(request);
        EventLogger.logEvent("Light_GAME", "share_douyin", shareDto.type == LGDouYinShareDTO.Type.VIDEO ?
                "douyin_share_type_video" : "douyin_share_type_image");
    }

    private boolean containsRecordFile(ArrayList<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            return false;
        }
        for (String path : pathList) {
            if (ScreenRecordHelper.matchesRecordPath(path)) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<String> moveRecordFilesToAlbum(LGDouYinShareDTO shareDto) {
        // Non-video lists are returned unchanged, even if they contain recording paths.
        if (shareDto.type != LGDouYinShareDTO.Type.VIDEO) {
            return shareDto.pathList;
        }
        ArrayList<String> tempList = new ArrayList<>();
        boolean saveAlbum = false;
        boolean isRecordFilePath;
        // The list keeps its order. For example, [recordingPath, otherPath] where the rename works
        // becomes [albumPath, otherPath], and saveAlbum turns true.
        for (String path : shareDto.pathList) {
            isRecordFilePath = ScreenRecordHelper.matchesRecordPath(path);
            if (isRecordFilePath) {
                String newPath = ScreenRecordController.createAlbumVideoPath();
                File newFile = new File(newPath);
                // Move by rename. If the rename fails the original path is kept, and the album is
                // not reported as saved.
                boolean isSuccess = new File(path).renameTo(newFile);
                if (isSuccess) {
                    tempList.add(newPath);
                    saveAlbum = true;
                } else {
                    tempList.add(path);
                }
            } else {
                tempList.add(path);
            }
            DebugLog.log("LightGameLog", "fun_dy_share 抖音分享", "recordVideoCheck() path:" + path + ",isRecordFilePath:" + isRecordFilePath + ",saveAlbum:" + saveAlbum);
        }
        // onSaveAlbum fires once with the whole new list, and only when at least one file was
        // actually moved.
        if (saveAlbum) {
            if (callback != null) {
                callback.onSaveAlbum(tempList);
            }
        }
        return tempList;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(LGDouYinShareDTO shareDto) {
        return DensityUtils.hasPermission(shareDto.activity, Manifest.permission.READ_EXTERNAL_STORAGE) && DensityUtils.hasPermission(shareDto.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns true on the first path that exists and false for an empty list.
     */
    private boolean anyPathExists(LGDouYinShareDTO shareDto) {
        for (String path : shareDto.pathList) {
            if (FileUtils.exists(path)) {
                return true;
            }
        }
        return false;
    }

    private void reportError(Activity activity, LGDouYinShareResult shareResult, String status) {
        // Shows the message, logs the code, fails the callback and records status 0. The callback
        // is set in share before validation runs.
        ToastUtils.show(activity, shareResult.getErrMsg());
        EventLogger.logEventWithCode("Light_GAME", "share_douyin_error_code", status, shareResult.getErrNo());
        callback.onFail(shareResult);
        reportShareStatus(0);
    }

    /**
     * A single-entry map: 1 is sent on success and 0 on failure.
     */
    private void reportShareStatus(int status) {
        HashMap<String, Object> maps = new HashMap<>(1);
        maps.put("status", status);
        EventLogger.logEventMap("share", "share_result", maps);
    }

    LGDouYinShareDTO getShareDto() {
        return shareDto;
    }

    LGDouYinShareCallback getCallback() {
        return callback;
    }

    /**
     * Removes the receiver and the lifecycle listener and drops the references. A later broadcast
     * can no longer reach this object.
     */
    public void release() {
        unregisterShareReceiver();
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        callback = null;
        shareDto = null;
    }
}
