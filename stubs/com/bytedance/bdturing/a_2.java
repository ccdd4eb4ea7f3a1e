/*
 * Stand-in for the slider captcha library (com.bytedance.bdturing), which is not rebuilt here.
 * The captcha service that shows and checks the slider cannot be reached here, so a captcha is
 * never passed: each one ends in the callback's error, with code 1 when no configuration was set
 * and 2 otherwise.
 */
package com.bytedance.bdturing;

import android.app.Activity;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private c_2 config;

    public static a_2 a() {
        return INSTANCE;
    }

    public a_2 a(c_2 config) {
        this.config = config;
        return this;
    }

    public void a(Activity activity, int type, b_2 callback) {
        callback.a(config == null ? 1 : 2);
    }
}
