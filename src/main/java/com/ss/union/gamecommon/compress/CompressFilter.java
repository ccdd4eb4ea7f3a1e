package com.ss.union.gamecommon.compress;

/**
 * Says which images are to be compressed; the others are passed on as they are.
 */
public interface CompressFilter {
    /**
     * True to compress the file at this path; false passes it on unchanged.
     */
    boolean accept(String path);
}
