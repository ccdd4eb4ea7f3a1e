/*
 * Compresses one image file away from the main thread. It is set up through chained setters and
 * run by start. start posts onStart to the main looper, and then a new thread runs compress and
 * posts either onSuccess with the resulting file or onError with the exception, so every listener
 * call lands on the main thread.
 */
package com.ss.union.gamecommon.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks an image file on a thread of its own: an image the filter accepts that is larger than
 * the threshold is scaled down by halves until its pixels would fit, then written as a JPEG into
 * the target folder; any other image is handed back unchanged.
 */
public class ImageCompressor {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File source;
    private CompressFilter filter;
    private String targetDir;
    private CompressListener listener;
    /**
     * Counts kilobytes. compress multiplies it by 1024 and uses that number both as a byte limit
     * for the file and as a pixel limit for the decoded size.
     */
    private int sizeThresholdKB = 100;

    private ImageCompressor() {
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor();
    }

    public ImageCompressor load(File file) {
        this.source = file;
        return this;
    }

    public ImageCompressor setFilter(CompressFilter filter) {
        this.filter = filter;
        return this;
    }

    public ImageCompressor setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public ImageCompressor setListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public ImageCompressor setSizeThreshold(int sizeKB) {
        this.sizeThresholdKB = sizeKB;
        return this;
    }

    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        }, "ImageCompressor").start();
    }

    private void post(Runnable task) {
        mainHandler.post(task);
    }

    private File compress() throws IOException {
        if (source == null || !source.exists()) {
            throw new IOException("no image file: " + source);
        }
        long threshold = sizeThresholdKB * 1024L;
        // A null filter accepts every image. With the default 100 KB threshold, a 90 KB file is
        // returned unchanged.
        if ((filter != null && !filter.accept(source.getAbsolutePath())) || source.length() <= threshold) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // The bounds-only decode reads just the dimensions. With a threshold of 102400, a
        // 4000x3000 image has 12,000,000 pixels, which gives 3,000,000 at sample size 2, 750,000
        // at 4, 187,500 at 8 and 46,875 at 16. The loop stops at 16, for a bitmap of about
        // 250x187.
        int sampleSize = 1;
        // a JPEG takes about a byte per pixel at the quality written below
        while ((long) options.outWidth * options.outHeight / ((long) sampleSize * sampleSize) > threshold) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // A file that cannot be decoded leaves both bounds at -1, so the loop stops at sample size
        // 1, and this null check turns the failure into onError.
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        // The timestamp prefix keeps repeated compressions of the same file from overwriting each
        // other.
        File target = new File(targetDir, System.currentTimeMillis() + "_" + source.getName() + ".jpg");
        OutputStream output = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
        } finally {
            // Runs even when compress throws, so the stream is closed and the bitmap's memory is
            // freed. Only the file is handed on, never the bitmap.
            output.close();
            bitmap.recycle();
        }
        return target;
    }
}
