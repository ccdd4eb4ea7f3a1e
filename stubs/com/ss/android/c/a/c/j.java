/*
 * Stand-in for the download library's switch set by the ad SDK configuration.
 */
package com.ss.android.c.a.c;

public interface j {
    boolean a();
}
