/*
 * Stand-in for the download library's storage cleaner, asked to free space.
 */
package com.ss.android.c.a.c;

public interface d {
    void a();
}
