/*
 * Result of a request: the typed result, or an error code and message.
 */
package com.ss.union.login.sdk.callback;

public interface LGSimpleHttpRequestCallback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
