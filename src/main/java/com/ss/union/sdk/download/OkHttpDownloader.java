/*
 * Carries out the library's HTTP download requests with the OkHttpClient from HttpHelper.
 * downloadWithConnection sends a blocking request to url with the given headers and wraps the
 * response in a b object. That object hands out the body stream, gunzipped when Content-Encoding
 * is gzip, along with headers and status code. It also lets the caller cancel the call or release
 * the body through end().
 */
package com.ss.union.sdk.download;

import com.ss.android.socialbase.downloader.j.b;
import com.ss.android.socialbase.downloader.j.c;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.union.okhttp3.Call;
import com.ss.union.okhttp3.OkHttpClient;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.Response;
import com.ss.union.okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class OkHttpDownloader implements c {

    @Override
    public b downloadWithConnection(int downloadId, final String url, List<HttpHeader> headers)
            throws IOException {
        // Fails with an IOException instead of returning null when HttpHelper has no client.
        final OkHttpClient client = HttpHelper.getClient();
        if (client == null) {
            throw new IOException("can't get httpClient");
        }

        // No method is set, so the builder's default GET is sent; each supplied header is added,
        // keeping duplicates.
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null && headers.size() > 0) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.a(), header.b());
            }
        }
        Request request = builder.build();
        final Call call = client.newCall(request);

        // Blocks the calling thread until the response headers arrive.
        Response response = call.execute();
        if (response == null) {
            throw new IOException("can't get response");
        }

        // Final copies let the returned anonymous object read the response, body and stream.
        final Response finalResponse = response;
        ResponseBody body = response.body();
        if (body != null) {
            InputStream inputStream = body.byteStream();
            final ResponseBody finalBody = body;
            final String encoding = response.header("Content-Encoding");
            // Unwrap gzip-encoded bodies unless the stream is already decompressing
            if (encoding != null && "gzip".equalsIgnoreCase(encoding)
                    && !(inputStream instanceof GZIPInputStream)) {
                // Wrapping reads the gzip header immediately, so a body labelled gzip but not
                // compressed fails here with an IOException, after the body is closed.
                try {
                    inputStream = new GZIPInputStream(inputStream);
                } catch (IOException e) {
                    body.close();
                    throw e;
                }
            }
            final InputStream finalInputStream = inputStream;
            return new b() {

                @Override
                public InputStream getInputStream() throws IOException {
                    return finalInputStream;
                }

                @Override
                public String getResponseHeaderField(String name) {
                    // Returns null for a header the response lacks.
                    return finalResponse.header(name);
                }

                @Override
                public int getResponseCode() throws IOException {
                    return finalResponse.code();
                }

                @Override
                public void cancel() {
                    // Cancelling the call also makes a blocked read on the stream fail.
                    if (call != null) {
                        call.cancel();
                    }
                }

                @Override
                public void end() {
                    // Closing the body releases the connection; any error is swallowed, so end
                    // never throws.
                    try {
                        if (finalBody != null) {
                            finalBody.close();
                        }
                    } catch (Throwable e) {

                    }
                }
            };
        }
        // A response without a body yields null instead of a wrapper, so callers must check for
        // it.
        return null;
    }
}
