/*
 * Stand-in for the download library's settings provider: the library's settings as JSON.
 */
package com.ss.android.c.a.c;

import org.json.JSONObject;

public interface h {
    JSONObject get();
}
