/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the result of a platform
 * authorization: success (a), error code (c) and message (d).
 */
package com.bytedance.sdk.account.a.a;

public class e {
    public boolean a;
    public int c;
    public String d;
}
