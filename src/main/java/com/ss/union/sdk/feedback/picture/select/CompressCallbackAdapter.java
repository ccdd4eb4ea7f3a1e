package com.ss.union.sdk.feedback.picture.select;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * The stages of a CompressLoader pick, in order: the picture is copied (or fails to be), shown in
 * the view (or fails to be), then compressed. Override the stages you need; the others do nothing.
 */
public class CompressCallbackAdapter {

    public void onOriginalLoaded(File file) {
    }

    /**
     * t may be null when the failure came without an exception; msg still says what went wrong.
     */
    public void onOriginalLoadFailed(String msg, @Nullable Throwable t) {
    }

    public void onShown() {
    }

    public void onShowFailed(Throwable t) {
    }

    public void onCompressStart() {
    }

    public void onCompressed(File file) {
    }

    public void onCompressError(Throwable t) {
    }
}
