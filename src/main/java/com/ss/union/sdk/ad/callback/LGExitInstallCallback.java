/*
 * Single callback passed to LGAdManager.tryShowInstallDialogWhenExit for the exit install prompt.
 */
package com.ss.union.sdk.ad.callback;

public interface LGExitInstallCallback {

    void onExitInstall();
}
