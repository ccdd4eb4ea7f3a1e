package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.lang.reflect.Method;
import java.util.List;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details. Any exception, not only a missing package, counts
            // as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null when the package is not installed or has no launcher activity.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * The main process is the one named after the package; any other (":push" and the like) is
     * not.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The current process is found by pid, and its name must equal the package name
                // exactly.
                if (process.pid == Process.myPid()) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        // When the list is null or has no entry for this pid, the process counts as the main one.
        return true;
    }

    /**
     * MIUI sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMiui() {
        try {
            // SystemProperties is a hidden class reached by reflection. If it cannot be found or
            // called, the answer is false.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            // An unset property comes back as the "" default, which gives false.
            return !StringUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name", ""));
        } catch (Exception e) {
            return false;
        }
    }
}
