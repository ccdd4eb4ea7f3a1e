/*
 * Stand-in for the image loader's failure (com.ss.union.glide.load.engine): why an image could not be loaded.
 */
package com.ss.union.glide.load.engine;

public class GlideException extends Exception {
    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
