/*
 * Stand-in for the download library's download info: the state of one download, kept by the library and handed to listeners.
 */
package com.ss.android.c.a.e;

import com.ss.android.downloader.api.info.DownloadInfo2;

import java.io.File;

public class c implements DownloadInfo2 {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_FINISHED = 4;

    public final com.ss.android.c.a.d.c model;
    public final File file;
    public volatile int status = STATUS_IDLE;
    public volatile long curBytes;
    /** -1 while the size is unknown */
    public volatile long totalBytes = -1;

    public c(com.ss.android.c.a.d.c model, File file) {
        this.model = model;
        this.file = file;
    }

    public int percent() {
        return totalBytes > 0 ? (int) (curBytes * 100 / totalBytes) : 0;
    }
}
