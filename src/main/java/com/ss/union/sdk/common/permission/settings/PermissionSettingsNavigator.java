package com.ss.union.sdk.common.permission.settings;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Opens the system settings page of this app, where the user can grant a permission the app may
 * no longer ask for; the fragment gets requestCode back when the user returns.
 */
public class PermissionSettingsNavigator {

    public static void openSettings(Fragment fragment, int requestCode) {
        // getActivity() must be non-null, so the fragment has to be attached when this is called.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        fragment.startActivityForResult(intent, requestCode);
    }
}
