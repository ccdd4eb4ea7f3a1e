/*
 * Checks ApiQueue's run order. Four tasks are queued before start, and only "P" reports
 * isPriority. A latch counts the runs so the test can wait for all four and then compare the order
 * they ran in.
 */
package com.ss.union.gamecommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.union.gamecommon.BaseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiQueueTest {

    @Test
    public void priorityTasksRunFirstThenTheOthersInTheOrderQueued() throws Exception {
        final List<String> ran = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(4);
        ApiQueue queue = new ApiQueue(0);
        for (final String name : new String[]{"a", "b", "P", "c"}) {
            queue.enqueue(new BaseTask() {
                @Override
                public boolean isPriority() {
                    return name.equals("P");
                }

                @Override
                public void run() {
                    // The list is locked because the queue may run tasks off the test thread.
                    synchronized (ran) {
                        ran.add(name);
                    }
                    done.countDown();
                }
            });
        }
        // All four tasks are queued before start. P, queued third, must run first, and a, b and c
        // keep their queued order.
        queue.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        queue.stop();
        assertEquals(Arrays.asList("P", "a", "b", "c"), ran);
    }
}
