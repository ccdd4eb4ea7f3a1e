package com.ss.union.gamecommon.api.task;

/**
 * The work a task runs.
 */
public interface TaskCallback {
    /**
     * Runs on the task that TaskFactory.create starts for it.
     */
    void execute();
}
