/*
 * Stand-in for the download library's network layer for the library's own requests.
 */
package com.ss.android.c.a.c;

import java.util.Map;

public interface f {
    void execute(String method, String url, Map<String, Object> params, k listener);
}
