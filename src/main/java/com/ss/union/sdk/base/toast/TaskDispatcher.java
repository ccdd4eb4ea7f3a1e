/*
 * Hands runnables to one Handler bound to the main looper, so code on any thread can run work on
 * the UI thread, right away or after a delay, through the one shared instance.
 */
package com.ss.union.sdk.base.toast;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class TaskDispatcher {
    private static final TaskDispatcher instance = new TaskDispatcher();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
