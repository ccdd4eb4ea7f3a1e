package com.ss.union.gamecommon.network;

import android.util.Base64;

import com.ss.union.okhttp3.Interceptor;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.RequestBody;
import com.ss.union.okhttp3.Response;
import com.ss.union.okio.Buffer;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request's body with its Content-MD5 header, so the server can tell a body that was
 * changed on the way. Multipart uploads are left unsigned rather than read twice.
 */
class SignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        // Bodies of unknown length (-1) are sent unsigned, as are multipart ones.
        if (body == null || body.contentLength() < 0 || body instanceof com.ss.union.okhttp3.MultipartBody) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        // The body is written once to hash it and again when sent, so it must give the same bytes
        // both times.
        body.writeTo(buffer);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer.readByteArray());
            // Base64 without line breaks, since a header value must be one line: 16 digest bytes
            // give 24 characters.
            String md5 = Base64.encodeToString(digest, Base64.NO_WRAP);
            return chain.proceed(request.newBuilder().header("Content-MD5", md5).build());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
