package com.ss.union.gamecommon.activityresult.callback;

import com.ss.union.gamecommon.activityresult.SdkActivityResult;

/**
 * At most one of the two methods is called for each startForResult.
 */
public interface ActivityResultCallback {
    /**
     * The activity finished with RESULT_OK.
     */
    void onSuccess(SdkActivityResult result);

    /**
     * Any other result, or the activity could not be started.
     */
    void onFailure(SdkActivityResult result);
}
