package com.ss.union.gamecommon.api.task;

/**
 * Starts the work on a task of its own.
 */
public interface TaskFactory {
    /**
     * Returns a handle at once while the work runs on its task.
     */
    TaskHandle create(TaskCallback callback);
}
