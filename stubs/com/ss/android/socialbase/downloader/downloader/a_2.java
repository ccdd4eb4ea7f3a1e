/*
 * Stand-in for the downloader's configuration: the context and the HTTP layer that downloads go through.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.j.c;

public class a_2 {
    public final Context context;
    public c httpService;

    public a_2(Context context) {
        this.context = context;
    }

    public a_2 a(c httpService) {
        this.httpService = httpService;
        return this;
    }
}
