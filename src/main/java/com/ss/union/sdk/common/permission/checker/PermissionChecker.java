package com.ss.union.sdk.common.permission.checker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether runtime permissions are granted.
 */
public class PermissionChecker {
    public static final PermissionChecker grantChecker = new PermissionChecker();

    private PermissionChecker() {
    }

    /**
     * True only when every one of the permissions is granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        // An empty permission list returns true, since no permission in it is denied.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the system would show the rationale for a denied permission, which it does not once
     * the user chose never to be asked again.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        // Also false for a permission never asked for yet, so false alone does not mean the user
        // chose never to be asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
