/*
 * Bridges OkHttp's cookie jar to a java.net CookieHandler: cookies from a reply go in as
 * Set-Cookie header strings, and the handler's Cookie header for a request is split back into
 * OkHttp cookies. The handler holds all the state.
 */
package com.ss.union.gamecommon.network;

import com.ss.union.okhttp3.Cookie;
import com.ss.union.okhttp3.CookieJar;
import com.ss.union.okhttp3.HttpUrl;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lets OkHttp keep its cookies in a java.net CookieHandler.
 */
class CookieJarAdapter implements CookieJar {
    private final CookieHandler cookieHandler;

    CookieJarAdapter(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<String> headers = new ArrayList<>();
        for (Cookie cookie : cookies) {
            headers.add(cookie.toString());
        }
        try {
            // One put carries every cookie of the reply under the URL's URI, so an IOException
            // loses the whole batch.
            cookieHandler.put(url.uri(), Collections.singletonMap("Set-Cookie", headers));
        } catch (IOException ignored) {
            // a cookie that cannot be kept is dropped
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        try {
            Map<String, List<String>> headers = cookieHandler.get(url.uri(), Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // Only Cookie headers are read; any other header the handler returns is skipped.
                if (!"Cookie".equalsIgnoreCase(entry.getKey())) {
                    continue;
                }
                for (String header : entry.getValue()) {
                    // Splits on ';' into name=value pairs: a=1; b="x"; c gives a=1, b=x and c with
                    // an empty value, each bound to the request's host. A pair with an empty name
                    // is skipped.
                    for (String pair : header.split(";")) {
                        int eq = pair.indexOf('=');
                        String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
                        if (!name.isEmpty()) {
                            cookies.add(new Cookie.Builder().name(name)
                                    .value(eq < 0 ? "" : stripQuotes(pair.substring(eq + 1).trim()))
                                    .domain(url.host()).build());
                        }
                    }
                }
            }
        } catch (IOException ignored) {
            // no cookies then
        }
        return cookies;
    }

    /**
     * Removes one pair of surrounding double quotes; a lone " is kept, since it is shorter than
     * two characters.
     */
    private static String stripQuotes(String value) {
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
    }
}
