/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: the manager that TTAdSdk hands out.
 */
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
    static final String SDK_VERSION = "1.0.0";
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private static final int PERMISSION_REQUEST_CODE = 0x7a;

    TTAdConfig config;
    // Whether the ads loaded from now on are not personalized: the config's choice at init, then any later one.
    boolean personalizedAdsBlocked;

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public String getSDKVersion() {
        // A fixed value here; the SDK reports the version it was built as.
        return SDK_VERSION;
    }

    public void blockPersonalizedAds(boolean block) {
        personalizedAdsBlocked = block;
    }

    // Asks for the permissions that ads use and that are not granted yet; only an Activity can ask.
    public void requestPermissionIfNecessary(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Shows nothing and returns false: no ad made here downloads an app, so no downloaded app is ever waiting to be
     * installed when the game exits.
     */
    public boolean tryShowInstallDialogWhenExit(Context context, ExitInstallListener listener) {
        return false;
    }
}
