/*
 * Stand-in for the video app's open SDK (com.bytedance.sdk.open.aweme), which no registry serves. Sharing and
 * authorization need the video app on the device; the stand-in takes the request in its place and returns the answer
 * to the caller's entry activity (callerLocalEntry), as the app does when the user comes back: a share checks its media
 * files, an authorization grants a new one-time code.
 */
package com.bytedance.sdk.open.aweme.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class TiktokOpenApi {
    private static final String APP_PACKAGE = "com.ss.android.ugc.aweme";

    private final Context context;

    public TiktokOpenApi(Context context) {
        this.context = context;
    }

    /**
     * Sharing (and authorizing) is possible only when the video app is installed.
     */
    public boolean isAppSupportShare() {
        try {
            context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false when the request cannot reach the app; otherwise the answer comes to the caller's entry activity.
     */
    public boolean share(Share.Request request) {
        if (!isAppSupportShare() || request.callerLocalEntry == null) {
            return false;
        }
        ArrayList<String> paths = null;
        if (request.mMediaContent != null && request.mMediaContent.mMediaObject instanceof TikTokVideoObject) {
            paths = ((TikTokVideoObject) request.mMediaContent.mMediaObject).mVideoPaths;
        } else if (request.mMediaContent != null && request.mMediaContent.mMediaObject instanceof TikTokImageObject) {
            paths = ((TikTokImageObject) request.mMediaContent.mMediaObject).mImagePaths;
        }
        Share.Response response = new Share.Response();
        if (paths == null || paths.isEmpty()) {
            response.errorCode = Share.Response.ERROR_MEDIA;
            response.errorMsg = "no media to share";
        } else {
            for (String path : paths) {
                if (path == null || !new File(path).isFile()) {
                    response.errorCode = Share.Response.ERROR_MEDIA;
                    response.errorMsg = "media file not found: " + path;
                    break;
                }
            }
        }
        Intent intent = new Intent();
        response.writeTo(intent);
        answer(request.callerLocalEntry, intent);
        return true;
    }

    /**
     * Returns false when the request cannot reach the app; otherwise the user grants the scope and the code comes to
     * the caller's entry activity.
     */
    public boolean authorize(Authorization.Request request) {
        if (!isAppSupportShare() || request.callerLocalEntry == null) {
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        // No consent page is shown, unlike the app, and the request's scope and state are never
        // read.
        response.authCode = UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent();
        response.writeTo(intent);
        answer(request.callerLocalEntry, intent);
        return true;
    }

    private void answer(String callerLocalEntry, Intent intent) {
        intent.setClassName(context, callerLocalEntry);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
