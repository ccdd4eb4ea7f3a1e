/*
 * Stand-in for the image loader's target type (com.ss.union.glide.request.target): what a request loads into.
 */
package com.ss.union.glide.request.target;

/**
 * This is empty here; Glide's Target declares the load, size and request callbacks.
 */
public interface Target<R> {
}
