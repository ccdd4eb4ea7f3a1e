/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the callback of sending an SMS
 * code: sent (e), failed (a) or a slider captcha needed first (f); g is the untyped form of e.
 */
package com.bytedance.sdk.account.f.b.a;

import com.bytedance.sdk.account.a.a.d;
import com.bytedance.sdk.account.f.a.e;

public abstract class b {
    public abstract void g(com.bytedance.sdk.account.a.a.b response);

    public abstract void e(d<e> response);

    public abstract void a(d<e> response, int error);

    public abstract void f(d<e> response);
}
