/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the base of its responses.
 */
package com.bytedance.sdk.account.a.a;

public class b {
}
