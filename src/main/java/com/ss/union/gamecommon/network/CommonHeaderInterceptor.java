/*
 * Fills in the User-Agent and Accept headers of each outgoing request before passing it down the
 * chain, never replacing a header the request already set.
 */
package com.ss.union.gamecommon.network;

import com.ss.union.okhttp3.Interceptor;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.Response;

import java.io.IOException;

/**
 * Gives each request the platform's user agent and asks for JSON, unless it says otherwise.
 */
class CommonHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // http.agent holds the platform's default agent string; when the property is unset, the
        // header is left out.
        String userAgent = System.getProperty("http.agent");
        if (request.header("User-Agent") == null && userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        if (request.header("Accept") == null) {
            builder.header("Accept", "application/json");
        }
        return chain.proceed(builder.build());
    }
}
