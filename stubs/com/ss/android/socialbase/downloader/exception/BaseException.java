/*
 * Stand-in for the downloader's failure type, handed to the download monitor.
 */
package com.ss.android.socialbase.downloader.exception;

public class BaseException extends Exception {
}
