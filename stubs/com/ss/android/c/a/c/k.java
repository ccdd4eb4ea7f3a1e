/*
 * Stand-in for the download library's network result callback: a(String) with the response body, a(Throwable) on failure.
 */
package com.ss.android.c.a.c;

public interface k {
    void a(String response);

    void a(Throwable throwable);
}
