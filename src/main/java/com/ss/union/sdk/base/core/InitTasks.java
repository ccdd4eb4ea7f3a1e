package com.ss.union.sdk.base.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Work that waits for the SDK's init to succeed: queued until runAfterInit, run at once after it.
 */
public class InitTasks {
    private static final List<Runnable> pending = new ArrayList<>();
    private static boolean initDone = false;

    public static synchronized void add(Runnable task) {
        if (initDone) {
            // Runs on the caller's thread while holding the lock.
            task.run();
        } else {
            pending.add(task);
        }
    }

    public static synchronized void runAfterInit() {
        initDone = true;
        // A task that calls add from here runs at once, because initDone is already true. A task
        // that throws stops the loop, and the tasks after it do not run.
        for (Runnable task : pending) {
            task.run();
        }
        pending.clear();
    }
}
