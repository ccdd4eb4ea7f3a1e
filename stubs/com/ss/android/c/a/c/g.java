/*
 * Stand-in for the download library's permission handler.
 */
package com.ss.android.c.a.c;

import android.app.Activity;
import android.content.Context;

public interface g {
    void requestPermission(Activity activity, String[] permissions, l listener);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    boolean hasPermission(Context context, String permission);
}
