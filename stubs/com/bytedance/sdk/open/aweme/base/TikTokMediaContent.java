/*
 * Stand-in for the video app's open SDK (com.bytedance.sdk.open.aweme): the media of a share request, a
 * TikTokVideoObject or a TikTokImageObject.
 */
package com.bytedance.sdk.open.aweme.base;

public class TikTokMediaContent {
    public Object mMediaObject;
}
