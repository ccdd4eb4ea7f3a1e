/*
 * Stand-in for the download library's ad download model and its builder.
 */
package com.ss.android.c.a.d;

public class f implements c {
    private long id;
    private String url;
    private String packageName;
    private String name;
    private long extraValue;

    @Override
    public String a() {
        return url;
    }

    @Override
    public long b() {
        return id;
    }

    @Override
    public String c() {
        return packageName;
    }

    @Override
    public String d() {
        return name;
    }

    @Override
    public long e() {
        return extraValue;
    }

    public static class a_2 {
        private final f model = new f();

        public a_2 a(long id) {
            model.id = id;
            return this;
        }

        /** the icon url; this stand-in shows no notification, so it is not kept */
        public a_2 d(String iconUrl) {
            return this;
        }

        public a_2 a(String url) {
            model.url = url;
            return this;
        }

        public a_2 c(String packageName) {
            model.packageName = packageName;
            return this;
        }

        public a_2 b(String name) {
            model.name = name;
            return this;
        }

        public a_2 b(long extraValue) {
            model.extraValue = extraValue;
            return this;
        }

        public f a() {
            return model;
        }
    }
}
