/*
 * Stand-in for the video app's open SDK (com.bytedance.sdk.open.aweme): the video files of a share request.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class TikTokVideoObject {
    public ArrayList<String> mVideoPaths;
}
