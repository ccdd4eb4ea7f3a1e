/*
 * Stand-in for the download library's download monitor, told of failed downloads; by default it does nothing.
 */
package com.ss.android.downloadlib;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class a_2 {
    public void a(DownloadInfo info, BaseException exception, int secondaryStatus) {
    }
}
