/*
 * Stand-in for the image loader's request manager (com.ss.union.glide): starts a request for a path, a URL or a Uri.
 */
package com.ss.union.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String pathOrUrl) {
        return new RequestBuilder<>(context, pathOrUrl);
    }

    public RequestBuilder<Drawable> load(Uri uri) {
        return new RequestBuilder<>(context, uri);
    }
}
