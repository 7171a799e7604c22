/*
 * Tests a TaskLoop whose getThread reports the test thread, so enqueue and processNextEvent are
 * both called from there; each task records its number in ran, checked against upTo.
 * processNextEvent is expected to give 0 after running a task and Long.MAX_VALUE when nothing is
 * left, and queue states are forced through queueUpdater.
 */
package app.dispatch;

import static org.junit.Assert.*;

import app.markers.Markers;
import app.tasks.TaskQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class TaskLoopTest {
    private final TaskLoop loop = new TaskLoop() {
        @Override
        public Thread getThread() {
            return Thread.currentThread();
        }
    };
    private final List<Integer> ran = new ArrayList<>();

    private void add(int from, int to) {
        for (int i = from; i < to; i++) {
            int n = i;
            loop.enqueue(() -> ran.add(n));
        }
    }

    private static List<Integer> upTo(int n) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < n; i++)
            list.add(i);
        return list;
    }

    /**
     * Counts the tasks run until processNextEvent first returns nonzero.
     */
    private int drain() {
        int runs = 0;
        while (loop.processNextEvent() == 0L)
            runs++;
        return runs;
    }

    @Test
    public void runsInOrderFromLoneTaskThroughGrownQueues() {
        assertTrue(loop.isEmpty());
        assertEquals(Long.MAX_VALUE, loop.processNextEvent());
        add(0, 1);
        assertFalse(loop.isEmpty());
        assertEquals(0L, loop.processNextEvent());
        add(1, 12);
        for (int i = 0; i < 5; i++)
            assertEquals(0L, loop.processNextEvent());
        add(12, 40);
        // Forty tasks were enqueued and 1 + 5 have run, so 34 remain.
        assertEquals(34, drain());
        assertTrue(loop.isEmpty());
        assertEquals(Long.MAX_VALUE, loop.processNextEvent());
        assertEquals(upTo(40), ran);
    }

    @Test
    public void followsAFrozenQueueToItsSuccessor() {
        TaskQueue full = new TaskQueue(8, true);
        for (int i = 0; i < 8; i++) {
            int n = i;
            assertEquals(0, full.addLast(() -> ran.add(n)));
        }
        // The ninth add finds the queue full, freezes it and is not stored, so -1 never appears in
        // ran.
        assertEquals(1, full.addLast(() -> ran.add(-1)));
        TaskLoop.queueUpdater.set(loop, full);
        // The frozen queue answers MOVED, so this run is expected to come from its successor,
        // which holds tasks 0 to 7.
        assertEquals(0L, loop.processNextEvent());
        add(8, 10);
        // Eight copied tasks plus two new ones, less task 0 already run, leave 9.
        assertEquals(9, drain());
        assertEquals(upTo(10), ran);
    }

    @Test
    public void closedLoopHandsTasksToFallbackThread() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        List<Thread> threads = new ArrayList<>();
        Runnable task = () -> {
            synchronized (threads) {
                threads.add(Thread.currentThread());
            }
            done.countDown();
        };
        // A CLOSED_EMPTY loop is expected to keep nothing: the task goes elsewhere and the loop
        // stays empty.
        TaskLoop.queueUpdater.set(loop, Markers.CLOSED_EMPTY);
        loop.enqueue(task);
        assertTrue(loop.isEmpty());
        assertEquals(Long.MAX_VALUE, loop.processNextEvent());
        TaskQueue closed = new TaskQueue(8, true);
        closed.close();
        TaskLoop.queueUpdater.set(loop, closed);
        loop.enqueue(task);
        // Waiting for both latch counts lets the handed-off tasks finish before their threads are
        // checked.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (Thread t : threads)
            assertSame(FallbackLoop.INSTANCE.getThread(), t);
    }

    @Test
    public void resetQueuesDiscardsHeldTasks() {
        add(0, 1);
        loop.resetQueues();
        assertTrue(loop.isEmpty());
        add(0, 3);
        loop.resetQueues();
        assertTrue(loop.isEmpty());
        assertEquals(Long.MAX_VALUE, loop.processNextEvent());
        assertTrue(ran.isEmpty());
    }
}
