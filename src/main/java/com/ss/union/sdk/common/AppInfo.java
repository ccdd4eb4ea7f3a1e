/*
 * Reads the host app's display label and version name from the package manager through the context
 * given at construction. getAppVersion returns an empty string when the package lookup throws.
 */
package com.ss.union.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The host app's name and version, as the system knows them.
 */
public class AppInfo {
    private final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    public String getAppName() {
        // loadLabel returns a CharSequence, which String.valueOf turns into a plain String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public String getAppVersion() {
        try {
            // Flags of 0 ask for no extra package data, because only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
