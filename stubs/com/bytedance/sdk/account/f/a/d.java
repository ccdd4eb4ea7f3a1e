/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the data of a login with an
 * SMS code, which the SDK's code only hands on.
 */
package com.bytedance.sdk.account.f.a;

public class d {
}
