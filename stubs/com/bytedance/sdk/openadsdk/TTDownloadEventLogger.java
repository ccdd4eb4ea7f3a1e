/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: receives the events of the app
 * downloads that ads start.
 */
package com.bytedance.sdk.openadsdk;

public interface TTDownloadEventLogger {
    void onV3Event(com.ss.android.c.a.e.b event);

    void onEvent(com.ss.android.c.a.e.b event);

    boolean shouldFilterOpenSdkLog();
}
