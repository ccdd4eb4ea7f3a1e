package com.ss.union.gamecommon.api.callback;

import com.ss.union.gamecommon.api.model.ApiResult;

/**
 * Hears a BaseGameApi's result on the main thread, as success or failure by its success flag;
 * a failure comes with the result's code.
 */
public abstract class DataListener<R extends ApiResult> {

    /**
     * Expects a non-null result; the success flag alone decides, whatever the code says.
     */
    public void onResult(R result) {
        if (result.success) {
            onSuccess(result);
        } else {
            onFailure(result, result.code);
        }
    }

    public abstract void onSuccess(R result);

    public abstract void onFailure(R result, int code);
}
