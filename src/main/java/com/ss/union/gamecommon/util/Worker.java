/*
 * Runs a thread named ApiWorker that takes tasks from a shared priority queue in the queue's order
 * and runs them one at a time until quit is called.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.BaseTask;

import java.util.concurrent.PriorityBlockingQueue;

class Worker extends Thread {
    private final PriorityBlockingQueue<BaseTask> queue;
    private volatile boolean quit = false;

    Worker(PriorityBlockingQueue<BaseTask> queue) {
        super("ApiWorker");
        this.queue = queue;
    }

    void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                // take blocks while the queue is empty.
                queue.take().runTask();
            } catch (InterruptedException e) {
                // quit() interrupts; the loop test ends the thread
            }
        }
    }
}
