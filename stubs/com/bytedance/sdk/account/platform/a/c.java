/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the
 * carrier one-key login service: phone number query (a with a callback), login (b) and release (a).
 */
package com.bytedance.sdk.account.platform.a;

public interface c {
    void a();

    void a(com.bytedance.sdk.account.platform.b.a_2 callback);

    void b(com.bytedance.sdk.account.platform.b_2 callback);
}
