/*
 * Stand-in for the downloader's HTTP connection: the response of one download request.
 */
package com.ss.android.socialbase.downloader.j;

import java.io.IOException;
import java.io.InputStream;

public interface b {
    InputStream getInputStream() throws IOException;

    String getResponseHeaderField(String name);

    int getResponseCode() throws IOException;

    void cancel();

    void end();
}
