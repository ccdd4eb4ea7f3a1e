/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: told when the user installs a
 * downloaded app from the exit dialog.
 */
package com.bytedance.sdk.openadsdk.downloadnew.core;

public interface ExitInstallListener {
    void onExitInstall();
}
