/*
 * Stand-in for the download library's readable download info type; the library's info (com.ss.android.c.a.e.c)
 * is one.
 */
package com.ss.android.downloader.api.info;

public interface DownloadInfo2 {
}
