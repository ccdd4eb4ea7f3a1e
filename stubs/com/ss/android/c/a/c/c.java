/*
 * Stand-in for the download library's download notification setting.
 */
package com.ss.android.c.a.c;

public interface c {
    boolean a(boolean is2GOr3G);
}
