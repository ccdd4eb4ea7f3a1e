/*
 * Stand-in for the slider captcha library (com.bytedance.bdturing), which is not rebuilt here:
 * the callback of a captcha: failed with an error code, or passed.
 */
package com.bytedance.bdturing;

public abstract class b_2 {
    public abstract void a(int errorCode);

    public abstract void a(int code, String data, String mobile);
}
