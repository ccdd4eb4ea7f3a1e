/*
 * Collects name-value pairs in insertion order and appends them to the base url when the builder
 * is turned into a string.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.network.FormParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A url with query parameters appended, each URL-encoded as UTF-8.
 */
public class UrlBuilder {
    private final String url;
    private final List<FormParam> params = new ArrayList<>();

    public UrlBuilder(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.add(new FormParam(name, value));
    }

    @Override
    public String toString() {
        if (params.isEmpty()) {
            return url;
        }
        // Uses '&' when the base url already holds a '?', so an existing query is extended instead
        // of being started a second time.
        return url + (url.indexOf('?') < 0 ? "?" : "&") + DensityUtils.buildQuery(params, "UTF-8");
    }
}
