/*
 * Stand-in for the video app's open SDK (com.bytedance.sdk.open.aweme): the mini-program card that a share request
 * may carry (LGDouYinShareDTO.dyMicroAppInfo). The code only passes it on.
 */
package com.bytedance.sdk.open.aweme.base;

public class MicroAppInfo {
}
