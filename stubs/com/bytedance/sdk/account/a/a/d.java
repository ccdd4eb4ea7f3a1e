/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: a response with its data (h),
 * error code (c) and error message (d).
 */
package com.bytedance.sdk.account.a.a;

public class d<T> extends b {
    public T h;
    public int c;
    public String d;
}
