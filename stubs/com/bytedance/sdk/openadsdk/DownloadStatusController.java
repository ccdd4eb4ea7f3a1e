/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: controls the app download of a
 * download ad.
 */
package com.bytedance.sdk.openadsdk;

public interface DownloadStatusController {
    void changeDownloadStatus();

    void cancelDownload();
}
