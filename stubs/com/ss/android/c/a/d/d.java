/*
 * Stand-in for the download library's download status listener.
 */
package com.ss.android.c.a.d;

public interface d {
    void onIdle();

    void onDownloadStart(c downloadModel, a_2 downloadController);

    void onDownloadActive(com.ss.android.c.a.e.c downloadInfo, int percent);

    void onDownloadPaused(com.ss.android.c.a.e.c downloadInfo, int percent);

    void onDownloadFailed(com.ss.android.c.a.e.c downloadInfo);

    void onInstalled(com.ss.android.c.a.e.c downloadInfo);

    void onDownloadFinished(com.ss.android.c.a.e.c downloadInfo);
}
