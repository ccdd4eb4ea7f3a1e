/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the data of a send-code
 * response: error code (a), message (b), seconds until a code may be sent again (s) and the
 * captcha scene (k).
 */
package com.bytedance.sdk.account.f.a;

public class e {
    public int a;
    public String b;
    public int s;
    public int k;
}
