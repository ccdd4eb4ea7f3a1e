/*
 * Reports an ad app download's state: idle; active, paused or failed with byte counts; finished
 * with the total size; and installed.
 */
package com.ss.union.sdk.ad.callback;

/**
 * 广告应用下载状态回调
 */
public interface LGAppDownloadCallback {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
