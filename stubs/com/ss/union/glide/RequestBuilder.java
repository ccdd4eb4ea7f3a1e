/*
 * Stand-in for the image loader's request (com.ss.union.glide): a placeholder and an error drawable, an optional
 * thumbnail request and one listener; into(ImageView) decodes the image with BitmapFactory on a worker thread and
 * hands the result to the main thread. i() and h(), under their obfuscated names as the callers use them, are options
 * this loader has no use for (it never animates or transforms), so they change nothing.
 */
package com.ss.union.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ss.union.glide.load.DataSource;
import com.ss.union.glide.load.engine.GlideException;
import com.ss.union.glide.request.RequestListener;
import com.ss.union.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<TranscodeType> {
    /** One worker keeps requests in the order they were made, so a thumbnail always lands before its image. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /**
     * The longest side is halved by powers of two until it is at most 2048 (a 5000-pixel side
     * decodes at sample size 4, giving 1250), whereas Glide downsamples to fit the target view's
     * size.
     */
    private static final int MAX_SIDE = 2048;

    private final Context context;
    private final Object model;
    private int placeholderId;
    private int errorId;
    private RequestBuilder<TranscodeType> thumbnail;
    private RequestListener<TranscodeType> listener;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder<TranscodeType> placeholder(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public RequestBuilder<TranscodeType> error(int errorId) {
        this.errorId = errorId;
        return this;
    }

    public RequestBuilder<TranscodeType> i() {
        return this;
    }

    public RequestBuilder<TranscodeType> h() {
        return this;
    }

    public RequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call decodes afresh with no memory or disk cache and leaves any earlier request into
     * the same view running, whereas Glide caches results and clears the view's previous request.
     */
    public void into(final ImageView view) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        if (thumbnail != null) {
            thumbnail.into(view);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decode();
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final GlideException failure = result != null ? null
                        : new GlideException("Failed to load resource: " + model, error);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(view, result, failure);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(ImageView view, Bitmap bitmap, GlideException failure) {
        // The listener gets a new empty target, not one wrapping the view as Glide passes.
        Target<TranscodeType> target = new Target<TranscodeType>() {
        };
        if (bitmap == null) {
            if (listener == null || !listener.onLoadFailed(failure, model, target, true)) {
                if (errorId != 0) {
                    view.setImageResource(errorId);
                }
            }
            return;
        }
        Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        if (listener == null || !listener.onResourceReady((TranscodeType) drawable, model, target, dataSource(), true)) {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Reports only REMOTE or LOCAL, by the model's text; Glide also reports cache sources such as
     * MEMORY_CACHE.
     */
    private DataSource dataSource() {
        String text = String.valueOf(model);
        return text.startsWith("http://") || text.startsWith("https://") ? DataSource.REMOTE : DataSource.LOCAL;
    }

    private Bitmap decode() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open();
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + model);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = open();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private InputStream open() throws IOException {
        if (model instanceof Uri) {
            Uri uri = (Uri) model;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            return in;
        }
        String path = String.valueOf(model);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return new URL(path).openStream();
        }
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("no such file: " + path);
        }
        return new FileInputStream(file);
    }
}
