/*
 * Share outcome callback: success or failure with a result, plus notice of album paths.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import java.util.ArrayList;

public interface LGDouYinShareCallback {
    void onSuc(LGDouYinShareResult result);

    void onFail(LGDouYinShareResult result);

    /**
     * 录屏文件移入相册后的新路径
     */
    void onSaveAlbum(ArrayList<String> pathList);
}
