/*
 * Holds pending BaseTasks in two PriorityBlockingQueues, chosen by each task's isPriority flag. A
 * Dispatcher is started with both queues and a fixed set of Workers with only the normal queue.
 * start, stop and enqueue are synchronized, and start stops any earlier Dispatcher and Workers
 * first, so calling it again replaces them instead of adding more.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.BaseTask;

import java.util.concurrent.PriorityBlockingQueue;

public class ApiQueue {
    private volatile boolean started = false;

    private final PriorityBlockingQueue<BaseTask> priorityQueue = new PriorityBlockingQueue<>();
    private final PriorityBlockingQueue<BaseTask> normalQueue = new PriorityBlockingQueue<>();

    private Dispatcher dispatcher;
    private Worker[] workers;

    /**
     * workerSize sets how many Workers start creates; the default constructor uses 4.
     */
    public ApiQueue(int workerSize) {
        workers = new Worker[workerSize];
    }

    public ApiQueue() {
        this(4);
    }

    /**
     * Tasks are queued even before start, and that case is only logged; a null task is dropped.
     */
    public synchronized void enqueue(BaseTask task) {
        if (task == null) return;
        if (task.isPriority()) {
            priorityQueue.add(task);
        } else {
            normalQueue.add(task);
        }

        if (!started) {
            Logger.debug("ApiQueue", "ApiQueue not started " + task.getName());
        }
    }

    public synchronized void start() {
        stop();

        dispatcher = new Dispatcher(priorityQueue, normalQueue);
        dispatcher.start();

        for (int i = 0; i < workers.length; i++) {
            workers[i] = new Worker(normalQueue);
            workers[i].start();
        }
        started = true;
    }

    public synchronized void stop() {
        started = false;

        if (dispatcher != null) {
            dispatcher.quit();
        }

        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                workers[i].quit();
                workers[i] = null;
            }
        }
    }
}
