package com.ss.union.sdk.article.base.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;

import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.PackageUtils;
import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * Small app-level helpers of the SDK's pages: installed apps, app downloads, debuggable builds,
 * error texts and the SDK's dialogs in day or night style.
 */
public class AppInstallChecker {

    /**
     * Whether WeChat is installed, for the WeChat pay page.
     */
    public static boolean isWeChatInstalled(Context context) {
        // Checks for the WeChat package name only.
        return PackageUtils.isPackageInstalled(context, "com.tencent.mm");
    }

    /**
     * Downloads an app through the system's download manager into the app's own download folder;
     * with notify the finished download stays in the notifications.
     */
    public static void downloadApp(String url, String name, Context context, boolean notify) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(notify ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_VISIBLE);
        // The file name is the name plus ".apk", in the app's external files folder, which needs
        // no storage permission.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name + ".apk");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Web pages (http and https) load in the WebView itself; other schemes are left to the page's
     * client.
     */
    public static boolean shouldLoad(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isDebugMode(Context context) {
        // This is the app's debuggable build flag, not the ad debug setting that
        // BaseSdk.isDebugMode reads.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The text shown for an error code without a message of its own: the network one for the
     * network codes, a general one for the rest.
     */
    public static int getErrorStringId(int code) {
        // Code -12 gets the network text in addition to the codes DeviceUtils counts as network
        // errors.
        String name = (code == -12 || DeviceUtils.isNetworkErrorCode(code)) ? "game_sdk_network_error_tips" : "game_sdk_error_tips";
        return ResourceHelper.getInstance().getIdentifier("string", name);
    }

    public static ProgressDialog createLoadingDialog(Context context, boolean night) {
        return new ProgressDialog(context, getTheme(night));
    }

    public static AlertDialog.Builder buildDialog(Context context, boolean night) {
        return new AlertDialog.Builder(context, getTheme(night));
    }

    private static int getTheme(boolean night) {
        return night ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
    }
}
