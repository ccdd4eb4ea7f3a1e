/*
 * Stand-in for the image loader's entry point under its obfuscated name (com.ss.union.glide.c_2), as FloatBall
 * calls it: c_2.a(activity) is Glide.with(activity).
 */
package com.ss.union.glide;

import android.app.Activity;

public class c_2 {

    public static RequestManager a(Activity activity) {
        return Glide.with(activity);
    }
}
