/*
 * Stand-in for the downloader's HTTP layer: opens a connection for one download.
 */
package com.ss.android.socialbase.downloader.j;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface c {
    b downloadWithConnection(int downloadId, String url, List<HttpHeader> headers) throws IOException;
}
