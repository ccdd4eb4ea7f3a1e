/*
 * Stand-in for the download library's readable controller type; the library's controller (com.ss.android.c.a.d.a_2)
 * is one.
 */
package com.ss.android.downloader.api.core;

public interface DownloadController {
}
