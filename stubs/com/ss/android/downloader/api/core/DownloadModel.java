/*
 * Stand-in for the download library's readable model type; the library's model (com.ss.android.c.a.d.c) is one.
 */
package com.ss.android.downloader.api.core;

public interface DownloadModel {
}
