/*
 * Gets the permissions the user granted and those denied after a request.
 */
package com.ss.union.login.sdk.callback;

import java.util.List;

public interface LGRequestPermissionCallback {
    void onRequestPermissionResult(List<String> allowedPermissions, List<String> deniedPermissions);
}
