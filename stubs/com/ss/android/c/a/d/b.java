/*
 * Stand-in for the download library's download event configuration type.
 */
package com.ss.android.c.a.d;

public interface b {
}
