/*
 * Stand-in for the image loader's data source (com.ss.union.glide.load): where a loaded image came from.
 */
package com.ss.union.glide.load;

/**
 * Glide also has disk and memory cache sources; this stub has only these two.
 */
public enum DataSource {
    LOCAL,
    REMOTE
}
