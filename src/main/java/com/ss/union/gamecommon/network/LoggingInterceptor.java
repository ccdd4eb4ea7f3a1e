/*
 * Logs the requests passing through the OkHttp chain to a LogSink, with the level switchable at
 * run time.
 */
package com.ss.union.gamecommon.network;

import com.ss.union.okhttp3.Interceptor;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.Response;
import com.ss.union.okio.Buffer;

import java.io.IOException;

/**
 * Writes each request and its reply to a sink: at BODY the method, url, status and both bodies
 * (up to 64 KB of the reply); at NONE nothing.
 */
class LoggingInterceptor implements Interceptor {
    private static final long MAX_LOGGED_BODY = 64 * 1024;
    private final LogSink sink;
    /**
     * Volatile, so a level set from another thread applies to the next request; it starts at NONE,
     * so nothing is logged until setLevel is called.
     */
    private volatile LogLevel level = LogLevel.NONE;

    interface LogSink {
        void log(String message);
    }

    enum LogLevel {
        NONE, BODY
    }

    LoggingInterceptor(LogSink sink) {
        this.sink = sink;
    }

    LoggingInterceptor setLevel(LogLevel level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == LogLevel.NONE) {
            return chain.proceed(request);
        }
        sink.log("--> " + request.method() + " " + request.url());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // The body is written into a buffer only to log it, and it is written again when the
            // request is sent.
            request.body().writeTo(buffer);
            sink.log(buffer.readUtf8());
        }
        Response response = chain.proceed(request);
        sink.log("<-- " + response.code() + " " + request.url());
        // peekBody copies at most 64 KB without consuming the reply, so the caller can still read
        // the full body.
        sink.log(response.peekBody(MAX_LOGGED_BODY).string());
        return response;
    }
}
