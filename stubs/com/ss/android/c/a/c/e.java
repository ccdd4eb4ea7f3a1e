/*
 * Stand-in for the download library's event logger: receives the library's download events.
 */
package com.ss.android.c.a.c;

import com.ss.android.c.a.e.b;

public interface e {
    void onV3Event(b v3Event);

    void onEvent(b downloadEvent);
}
