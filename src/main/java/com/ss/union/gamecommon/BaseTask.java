package com.ss.union.gamecommon;

import android.util.Log;

import com.ss.union.gamecommon.util.ApiQueue;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A request that runs on the SDK's ApiQueue: execute() queues it, run() does the work there.
 * Tasks of one queue run in the order they were queued.
 */
public abstract class BaseTask implements Runnable, Comparable<BaseTask> {
    private static final AtomicLong counter = new AtomicLong();
    private static ApiQueue queue;
    /**
     * compareTo orders tasks by this number, which is fixed when the task is built, not when it is
     * queued.
     */
    private final long sequence = counter.incrementAndGet();
    private volatile boolean cancelled = false;

    public boolean isPriority() {
        return false;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public void execute() {
        // Under the lock, only one queue is made and started, however many threads call execute
        // first.
        synchronized (BaseTask.class) {
            if (queue == null) {
                queue = new ApiQueue();
                queue.start();
            }
        }
        queue.enqueue(this);
    }

    /**
     * A cancelled task that has not started yet is skipped.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Called by the queue's threads; a task's failure does not stop them.
     */
    public void runTask() {
        // Checked only at the start; a task already running is not stopped.
        if (cancelled) {
            return;
        }
        try {
            run();
        } catch (Throwable e) {
            Log.e("BaseTask", getName() + " failed", e);
        }
    }

    @Override
    public int compareTo(BaseTask other) {
        return Long.compare(sequence, other.sequence);
    }
}
