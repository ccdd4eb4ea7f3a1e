/*
 * Stand-in for the download library's permission result callback: a() when granted, a(String) with a denied permission.
 */
package com.ss.android.c.a.c;

public interface l {
    void a();

    void a(String deniedPermission);
}
