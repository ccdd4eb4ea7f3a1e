/*
 * Stand-in for the download library's download event: a() tag, b() label, d() model id, e() extra value, f() extra JSON.
 */
package com.ss.android.c.a.e;

import org.json.JSONObject;

public class b {
    private final String tag;
    private final String label;
    private final long id;
    private final long extraValue;
    private final JSONObject extraJson;

    public b(String tag, String label, long id, long extraValue, JSONObject extraJson) {
        this.tag = tag;
        this.label = label;
        this.id = id;
        this.extraValue = extraValue;
        this.extraJson = extraJson;
    }

    public String a() {
        return tag;
    }

    public String b() {
        return label;
    }

    public long d() {
        return id;
    }

    public long e() {
        return extraValue;
    }

    public JSONObject f() {
        return extraJson;
    }

    @Override
    public String toString() {
        return tag + "/" + label + " id=" + id;
    }
}
