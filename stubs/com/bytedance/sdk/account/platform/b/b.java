/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: a carrier
 * error: its code (b) and message (c).
 */
package com.bytedance.sdk.account.platform.b;

public class b {
    public String b;
    public String c;

    public b(String code, String message) {
        this.b = code;
        this.c = message;
    }
}
