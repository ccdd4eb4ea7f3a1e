package com.ss.union.gamecommon.activityresult;

import android.content.Intent;

/**
 * What a started activity gave back, or why it could not be started.
 */
public class SdkActivityResult {
    private final int resultCode;
    private final Intent data;
    private final Throwable error;

    /**
     * Only the helper builds these. error is set only when the start failed; resultCode is then
     * RESULT_CANCELED and data null.
     */
    SdkActivityResult(int resultCode, Intent data, Throwable error) {
        this.resultCode = resultCode;
        this.data = data;
        this.error = error;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }
}
