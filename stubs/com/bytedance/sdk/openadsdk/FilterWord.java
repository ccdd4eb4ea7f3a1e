/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: one reason the user can give for
 * disliking an ad.
 */
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    final String name;

    FilterWord(String name) {
        this.name = name;
    }
}
