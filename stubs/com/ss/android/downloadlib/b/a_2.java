/*
 * Stand-in for the download library's global configuration. Each a(...) sets one part and returns the
 * configuration; b() is null until the downloader (with its HTTP layer) is set. This stand-in uses the event
 * logger and the downloader; it keeps no notifications, dialogs or settings, so the other parts are accepted and
 * not used.
 */
package com.ss.android.downloadlib.b;

import com.ss.android.c.a.c.b;
import com.ss.android.c.a.c.c;
import com.ss.android.c.a.c.d;
import com.ss.android.c.a.c.e;
import com.ss.android.c.a.c.f;
import com.ss.android.c.a.c.g;
import com.ss.android.c.a.c.h;
import com.ss.android.c.a.c.i;
import com.ss.android.c.a.c.j;

public class a_2 {
    private static volatile e eventLogger;
    private static volatile com.ss.android.socialbase.downloader.downloader.a_2 downloader;

    public static com.ss.android.socialbase.downloader.downloader.a_2 b() {
        return downloader;
    }

    public static e c() {
        return eventLogger;
    }

    public a_2 a(e logger) {
        eventLogger = logger;
        return this;
    }

    public a_2 a(com.ss.android.socialbase.downloader.downloader.a_2 config) {
        downloader = config;
        return this;
    }

    public a_2 a(g permissionHandler) {
        return this;
    }

    public a_2 a(i uiFactory) {
        return this;
    }

    public a_2 a(f network) {
        return this;
    }

    public a_2 a(b clickListener) {
        return this;
    }

    public a_2 a(com.ss.android.downloadlib.a_2 monitor) {
        return this;
    }

    public a_2 a(h settings) {
        return this;
    }

    public a_2 a(com.ss.android.c.a.c.a_2 appState) {
        return this;
    }

    public a_2 a(c notificationSetting) {
        return this;
    }

    public a_2 a(String fileProviderAuthority) {
        return this;
    }

    public a_2 a(d storageCleaner) {
        return this;
    }

    public a_2 a(j adSwitch) {
        return this;
    }
}
