package com.ss.union.gamecommon.api.task;

/**
 * Something running that can be stopped.
 */
public interface Lifecycle {
    /**
     * Asks the running work to stop; it may already be done.
     */
    void cancel();
}
