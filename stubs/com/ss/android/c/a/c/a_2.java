/*
 * Stand-in for the download library's app state callback: tells the library whether the app is in the background.
 */
package com.ss.android.c.a.c;

public interface a_2 {
    boolean isAppInBackground();
}
