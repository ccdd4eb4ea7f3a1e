/*
 * Outcome of a screen recording, carried in an LGScreenRecordResult either way.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

public interface LGScreenRecordCallback {
    void onSuc(LGScreenRecordResult result);

    void onFail(LGScreenRecordResult result);
}
