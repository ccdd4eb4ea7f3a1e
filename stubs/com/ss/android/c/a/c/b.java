/*
 * Stand-in for the download library's item click and open-app callbacks.
 */
package com.ss.android.c.a.c;

import android.content.Context;

public interface b {
    void a(Context context, com.ss.android.c.a.d.c downloadModel, com.ss.android.c.a.d.a_2 downloadController,
           com.ss.android.c.a.d.b eventConfig);

    void a(Context context, com.ss.android.c.a.d.c downloadModel, com.ss.android.c.a.d.a_2 downloadController,
           com.ss.android.c.a.d.b eventConfig, String source);
}
