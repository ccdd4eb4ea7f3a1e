/*
 * Reads display facts: screen size in pixels from the display metrics, the status bar height from
 * the platform's dimen resource, a view inflated from a layout, and an MD5 hash of a package's
 * first signing certificate.
 */
package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 0 when the platform has no status bar height resource.
     */
    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier yields 0 for a missing resource, and the next line turns that into a
        // height of 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static View inflateView(Activity activity, int layoutId) {
        // The view is inflated with no parent, so the root element's layout params are ignored
        // until the view is added to one.
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    /**
     * MD5 of the package's first signing certificate, or null when it cannot be read.
     */
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return Md5Utils.md5(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }
}
