/*
 * Stand-in for the image loader that the SDK bundles under com.ss.union.glide (not served): a small loader that
 * decodes a file, content or web image with BitmapFactory off the main thread and sets it into the ImageView.
 */
package com.ss.union.glide;

import android.content.Context;
import android.view.View;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static RequestManager with(View view) {
        return new RequestManager(view.getContext());
    }

    public static RequestManager with(android.support.v4.app.Fragment fragment) {
        return new RequestManager(fragment.getActivity());
    }
}
