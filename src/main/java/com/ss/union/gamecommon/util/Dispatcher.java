package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.BaseTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the priority tasks; while there are none, it helps the workers with the normal ones.
 */
class Dispatcher extends Thread {
    private final PriorityBlockingQueue<BaseTask> priorityQueue;
    private final PriorityBlockingQueue<BaseTask> normalQueue;
    private volatile boolean quit = false;

    Dispatcher(PriorityBlockingQueue<BaseTask> priorityQueue, PriorityBlockingQueue<BaseTask> normalQueue) {
        super("ApiDispatcher");
        this.priorityQueue = priorityQueue;
        this.normalQueue = normalQueue;
    }

    void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                // The timed wait keeps the loop from spinning while both queues are empty; a
                // priority task is taken as soon as it arrives.
                BaseTask task = priorityQueue.poll(100, TimeUnit.MILLISECONDS);
                if (task == null) {
                    // Only one normal task per turn, so the priority queue is checked again
                    // between normal tasks.
                    task = normalQueue.poll();
                }
                if (task != null) {
                    // Runs on this thread; an unchecked exception that reaches here ends the
                    // thread.
                    task.runTask();
                }
            } catch (InterruptedException e) {
                // quit() interrupts; the loop test ends the thread
            }
        }
    }
}
