/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the callback of a login with an
 * SMS code: logged in (e) or failed (a); g is the untyped form of e.
 */
package com.bytedance.sdk.account.f.b.a;

import com.bytedance.sdk.account.a.a.d;

public abstract class a_2 {
    public abstract void g(com.bytedance.sdk.account.a.a.b response);

    public abstract void e(d<com.bytedance.sdk.account.f.a.d> response);

    public abstract void a(d<com.bytedance.sdk.account.f.a.d> response, int error);
}
