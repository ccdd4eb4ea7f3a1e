/*
 * Stand-in for the image loader's request listener (com.ss.union.glide.request): told of a failure or of the
 * decoded image; returning true means the listener handled it and the view is left alone.
 */
package com.ss.union.glide.request;

import com.ss.union.glide.load.DataSource;
import com.ss.union.glide.load.engine.GlideException;
import com.ss.union.glide.request.target.Target;

public interface RequestListener<R> {
    boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource);
}
