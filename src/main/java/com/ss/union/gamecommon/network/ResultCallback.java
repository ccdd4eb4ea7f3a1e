package com.ss.union.gamecommon.network;

/**
 * The answer to an asynchronous request of HttpClient, on OkHttp's thread.
 */
public interface ResultCallback {
    /**
     * Runs off the main thread, so changes to views need posting back to it.
     */
    void onSuccess(String body);

    void onError(ApiException error);
}
