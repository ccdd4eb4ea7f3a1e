package com.ss.union.gamecommon.util;

import android.os.AsyncTask;

public class ThreadUtils {

    /**
     * Runs the task on the shared pool rather than the serial default executor.
     */
    public static void execute(AsyncTask<String, ?, ?> task, String[] params) {
        // Tasks may run at the same time, so tasks that share state cannot rely on running in
        // order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
