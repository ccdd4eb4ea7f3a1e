/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the response of the carrier's
 * one-key login, which the SDK's code only hands on.
 */
package com.bytedance.sdk.account.a.d;

public class b {
}
