/*
 * Stand-in for the download library's readable status listener. It is the library's listener
 * (com.ss.android.c.a.d.d) under readable types: each call of the library reaches the readable method.
 */
package com.ss.android.downloader.api.core;

import com.ss.android.c.a.d.a_2;
import com.ss.android.c.a.d.c;
import com.ss.android.c.a.d.d;
import com.ss.android.downloader.api.info.DownloadInfo2;

public abstract class DownloadStatusListener implements d {

    public abstract void onDownloadStart(DownloadModel downloadModel, DownloadController downloadController);

    public abstract void onDownloadActive(DownloadInfo2 downloadInfo, int percent);

    public abstract void onDownloadPaused(DownloadInfo2 downloadInfo, int percent);

    public abstract void onDownloadFailed(DownloadInfo2 downloadInfo);

    public abstract void onInstalled(DownloadInfo2 downloadInfo);

    public abstract void onDownloadFinished(DownloadInfo2 downloadInfo);

    @Override
    public void onDownloadStart(c downloadModel, a_2 downloadController) {
        onDownloadStart((DownloadModel) downloadModel, (DownloadController) downloadController);
    }

    @Override
    public void onDownloadActive(com.ss.android.c.a.e.c downloadInfo, int percent) {
        onDownloadActive((DownloadInfo2) downloadInfo, percent);
    }

    @Override
    public void onDownloadPaused(com.ss.android.c.a.e.c downloadInfo, int percent) {
        onDownloadPaused((DownloadInfo2) downloadInfo, percent);
    }

    @Override
    public void onDownloadFailed(com.ss.android.c.a.e.c downloadInfo) {
        onDownloadFailed((DownloadInfo2) downloadInfo);
    }

    @Override
    public void onInstalled(com.ss.android.c.a.e.c downloadInfo) {
        onInstalled((DownloadInfo2) downloadInfo);
    }

    @Override
    public void onDownloadFinished(com.ss.android.c.a.e.c downloadInfo) {
        onDownloadFinished((DownloadInfo2) downloadInfo);
    }
}
