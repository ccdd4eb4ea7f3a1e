/*
 * Stand-in for the downloader's download record type, handed to the download monitor.
 */
package com.ss.android.socialbase.downloader.model;

public class DownloadInfo {
}
