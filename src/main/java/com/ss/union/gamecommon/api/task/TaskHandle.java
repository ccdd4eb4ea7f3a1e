package com.ss.union.gamecommon.api.task;

/**
 * A started task, which can still be cancelled.
 */
public interface TaskHandle {
    /**
     * Stops the task; work that has already finished is not undone.
     */
    void cancel();
}
