/*
 * Stand-in for the download library's download model: what to download.
 */
package com.ss.android.c.a.d;

import com.ss.android.downloader.api.core.DownloadModel;

public interface c extends DownloadModel {
    /** the download url */
    String a();

    /** the model id */
    long b();

    /** the package name of the app */
    String c();

    /** the app name */
    String d();

    /** the extra value that the library's events carry */
    long e();
}
