/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: one image of a native ad. The ads
 * made here have no images.
 */
package com.bytedance.sdk.openadsdk;

public class TTImage {
}
