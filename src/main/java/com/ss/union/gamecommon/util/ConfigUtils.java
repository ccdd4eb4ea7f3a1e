/*
 * Looks up manifest meta-data of the running app.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConfigUtils {

    /**
     * Reads a meta-data value of the app's manifest; null when absent.
     */
    public static Object getValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; a failed lookup also yields null,
            // so callers cannot tell an absent value from a failure.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (Exception e) {
            return null;
        }
    }
}
