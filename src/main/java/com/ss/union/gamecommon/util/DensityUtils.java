/*
 * Small helpers for the SDK's views and requests: dp to pixel conversion, permission, foreground
 * and storage checks, query building and request signing. Each method stands alone, and none keeps
 * state.
 */
package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.os.Process;

import com.ss.union.gamecommon.network.FormParam;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses the system display metrics, for callers that hold no context.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the grant for this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when this app's process is the one the user sees.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in importance for this process only.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isSdkActivity(Activity activity) {
        // Matches on the package prefix of the activity's class name.
        return activity != null && activity.getClass().getName().startsWith("com.ss.union.");
    }

    /**
     * Free space on external storage in MB.
     */
    public static long getAvailableStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division drops the remainder: 1,572,864 free bytes report as 1 MB.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * name=value pairs joined with '&', each part URL-encoded with the given charset.
     */
    public static String buildQuery(List<FormParam> params, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (FormParam param : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getName(), charset)).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), charset));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    /**
     * MD5 of the non-empty fields other than sign and sign_type, as key=value sorted by key and
     * joined with '&', followed directly by the key.
     */
    public static String sign(JSONObject json, String key) {
        List<String> names = new ArrayList<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        // Uses natural String order, so upper-case keys sort before lower-case ones.
        Collections.sort(names);
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            String value = json.optString(name);
            // Values are read with optString, so nested objects take part as their JSON text.
            if ("sign".equals(name) || "sign_type".equals(name) || StringUtils.isEmpty(value)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(name).append('=').append(value);
        }
        // The key is appended with no separator: {b:2, a:1, sign:z, c:""} with key K hashes
        // "a=1&b=2K".
        return Md5Utils.md5(sb.append(key).toString());
    }
}
