/*
 * A retained fragment reports the outcome of a runtime permission request.
 * onRequestPermissionsResult turns the grant results for request code 1 into one call on
 * PermissionCallback. It calls onGranted when every result is granted, and onDenied with the
 * refused names otherwise.
 */
package com.ss.union.sdk.common.permission.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionFragment extends Fragment {
    private PermissionCallback callback;

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the callback field across configuration changes such as
        // rotation, so a result that arrives after recreation still reaches it.
        setRetainInstance(true);
        activity = getActivity();
    }


    private void notifyGranted() {
        if (callback != null) {
            callback.onGranted();
        }
    }

    private void notifyDenied(List<String> deniedPermissions) {
        if (callback != null) {
            callback.onDenied(deniedPermissions);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored and no callback runs.
        if (requestCode == 1) {
            List<String> deniedPermissions = new ArrayList<>();
            boolean allGranted = true;
            // An empty grantResults array leaves allGranted true and reports granted. For example,
            // permissions [A, B] with results [granted, denied] gives onDenied([B]).
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Handles results longer than permissions; a denial with no matching name
                    // still marks the request as not fully granted.
                    if (i < permissions.length) {
                        deniedPermissions.add(permissions[i]);
                    }
                    allGranted = false;
                }
            }
            if (allGranted) {
                notifyGranted();
            } else {
                notifyDenied(deniedPermissions);
            }
        }
    }


    public interface PermissionCallback {
        void onGranted();

        void onDenied(List<String> deniedList);
    }

}
