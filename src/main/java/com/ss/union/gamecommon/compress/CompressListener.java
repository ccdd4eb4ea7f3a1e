package com.ss.union.gamecommon.compress;

import java.io.File;

/**
 * Hears an image compression on the main thread.
 */
public interface CompressListener {
    void onStart();

    /**
     * The compressed file, or the source itself when it was left unchanged.
     */
    void onSuccess(File file);

    void onError(Throwable e);
}
