/*
 * Stand-in for the download library's download controller (how a download is driven; the library passes none here).
 */
package com.ss.android.c.a.d;

import com.ss.android.downloader.api.core.DownloadController;

public interface a_2 extends DownloadController {
}
