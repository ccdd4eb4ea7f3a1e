package com.ss.union.gamecommon.network;

import com.ss.union.okhttp3.Interceptor;
import com.ss.union.okhttp3.Response;

import java.io.IOException;

/**
 * Tries a request once more when the connection fails; a reply from the server, whatever its
 * status, is not retried.
 */
class RetryInterceptor implements Interceptor {
    private static final int MAX_RETRIES = 1;

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException failure = null;
        // One first try plus MAX_RETRIES gives two calls at most; the last failure is rethrown.
        for (int i = 0; i <= MAX_RETRIES; i++) {
            try {
                // Any response returns at once, error statuses included.
                return chain.proceed(chain.request());
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
