/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the callback of a platform
 * (third-party) authorization.
 */
package com.bytedance.sdk.account.a.a;

public abstract class a_2<T> {
    public abstract void a(T response);
}
