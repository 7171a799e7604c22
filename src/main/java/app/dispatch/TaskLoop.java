/*
 * Lock-free task queue for a loop tied to one thread: producers call enqueue from any thread, and
 * the loop thread runs tasks one at a time through processNextEvent. All queue state lives in the
 * single volatile _queue field. It is null when empty, a lone Runnable for one task, a TaskQueue
 * for several, or the Markers.CLOSED_EMPTY marker, which refuses new tasks and counts as empty.
 * Every change goes through compare-and-set on queueUpdater, except in resetQueues, and when a
 * TaskQueue signals it has moved, both sides swing _queue to its next() and retry. Tasks that
 * cannot be added go to FallbackLoop, and enqueue unparks the loop thread so it sees new work.
 */
package app.dispatch;


import app.markers.Markers;
import app.tasks.TaskQueue;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;


public abstract class TaskLoop extends ThreadedLoop {
    /**
     * Public updater over _queue that enqueue, isEmpty and processNextEvent use to read and swap
     * the queue state, so the field name string must match the declaration below.
     */
    public static final AtomicReferenceFieldUpdater queueUpdater = AtomicReferenceFieldUpdater.newUpdater(TaskLoop.class, Object.class, "_queue");
    static {
        AtomicReferenceFieldUpdater.newUpdater(TaskLoop.class, Object.class, "_delayed");
    }
    // Both fields are looked up by name through AtomicReferenceFieldUpdater
    private volatile Object _queue = null;
    private volatile Object _delayed = null;
    /**
     * Read at the start of every enqueue attempt; any nonzero value sends the task to FallbackLoop
     * instead of this queue.
     */
    private volatile int isCompleted = 0;


    /**
     * Retries after every lost race by re-reading _queue, so a concurrent enqueue or
     * processNextEvent only costs another pass; added records whether the task landed in this
     * loop's own queue.
     */
    public final void enqueue(Runnable task) {
        boolean added;
        while (true) {
            Object queue = this._queue;

            added = false;
            if (this.isCompleted != 0) {
                break;
            }
            boolean swapped = true;
            // Empty state: try to install the task itself as the lone entry; if another thread
            // filled the slot first, swapped goes false and the outer loop retries against the new
            // state.
            if (queue == null) {
                while (true) {
                    if (queueUpdater.compareAndSet(this, null, task)) {
                        break;
                    } else if (queueUpdater.get(this) != null) {
                        swapped = false;
                        break;
                    }
                }

                if (swapped) {
                    added = true;
                    break;
                }
            } else if (queue instanceof TaskQueue) {
                TaskQueue taskQueue = (TaskQueue) queue;
                // addLast results as handled here: 0 means added, 1 swings _queue to
                // taskQueue.next() and retries, and 2 gives up so the task goes to FallbackLoop.
                int result = taskQueue.addLast(task);
                if (result != 0) {
                    if (result != 1) {
                        if (result == 2) {
                            break;
                        }
                    } else {
                        // Replace the current queue with its successor and retry
                        TaskQueue nextQueue = taskQueue.next();
                        // The swap stops on success or as soon as another thread has already
                        // changed _queue; either way the continue retries against whatever is
                        // there now.
                        while (true) {
                            if (queueUpdater.compareAndSet(this, queue, nextQueue)) {
                                break;
                            } else if (queueUpdater.get(this) != queue) {
                                break;
                            }
                        }
                        continue;
                    }
                } else {
                    added = true;
                    break;
                }
            } else {
                // CLOSED_EMPTY accepts nothing, so the task falls through to FallbackLoop.
                if (queue == Markers.CLOSED_EMPTY)
                    break;

                // A lone Runnable is upgraded to a new TaskQueue holding the old task first and
                // the new one second, which keeps their order; if the swap loses, this queue is
                // dropped and the loop retries.
                TaskQueue taskQueue = new TaskQueue(8, true);
                taskQueue.addLast((Runnable) queue);
                taskQueue.addLast(task);

                while (true) {
                    if (queueUpdater.compareAndSet(this, queue, taskQueue)) {
                        break;
                    } else if (queueUpdater.get(this) != queue) {
                        swapped = false;
                        break;
                    }
                }

                if (!swapped) {
                    continue;
                } else {
                    added = true;
                    break;
                }
            }
        }

        // Reached after CLOSED_EMPTY, a nonzero isCompleted, or addLast returning 2.
        if (!added) {
            FallbackLoop.INSTANCE.enqueue(task);
            return;
        }

        // The loop thread is only unparked when the caller is some other thread; a task enqueued
        // from the loop thread itself is picked up on its next processNextEvent pass.
        Thread thread = getThread();
        if (Thread.currentThread() != thread)
            LockSupport.unpark(thread);
    }

    /**
     * Answers from a single read of _queue: null and CLOSED_EMPTY are empty, a lone Runnable is
     * not, and a TaskQueue answers for itself. The answer can be stale as soon as it returns.
     */
    public final boolean isEmpty() {
        Object queue = this._queue;
        if (queue != null)
            if (queue instanceof TaskQueue) {
                TaskQueue taskQueue = (TaskQueue) queue;
                return taskQueue.isEmpty();
            } else if (queue == Markers.CLOSED_EMPTY) {
                return true;
            } else {
                return false;
            }
        return true;
    }

    /**
     * Runs at most one task on the calling thread and returns 0 when more work may be waiting, or
     * Long.MAX_VALUE when nothing is queued. After running a task it returns 0 without checking
     * what is left, so with two queued tasks the first two calls each run one and return 0. An
     * exception thrown by the task propagates to the caller.
     */
    public final long processNextEvent() {
        Runnable runnable;
        while (true) {
            Object queue = this._queue;
            runnable = null;
            if (queue == null)
                break;
            else if (queue instanceof TaskQueue) {
                TaskQueue taskQueue = (TaskQueue) queue;
                // Any result other than MOVED is taken as the task; if it is null, nothing runs
                // and the state check below picks the return value.
                Object first = taskQueue.removeFirst();
                if (first != TaskQueue.MOVED) {
                    runnable = (Runnable) first;
                    break;
                }
                // MOVED means the entries now live in next(); swing _queue to it and try again.
                TaskQueue nextQueue = taskQueue.next();
                while (true) {
                    if (queueUpdater.compareAndSet(this, queue, nextQueue)) {
                        break;
                    } else if (queueUpdater.get(this) != queue) {
                        break;
                    }
                }
            } else if (queue == Markers.CLOSED_EMPTY) {
                break;
            } else {
                // A lone Runnable is claimed by swapping _queue back to null; if another thread
                // changes the field first, the outer loop restarts, so one task is never run by
                // two callers.
                while (true) {
                    if (queueUpdater.compareAndSet(this, queue, null)) {
                        runnable = (Runnable) queue;
                        break;
                    }
                    if (queueUpdater.get(this) != queue)
                        break;
                }
                if (runnable == null)
                    continue;
                break;
            }
        }

        if (runnable != null) {
            runnable.run();
            return 0L;
        }

        // Nothing ran: re-read _queue so that a non-empty queue or a lone Runnable returns 0,
        // while an empty or CLOSED_EMPTY state returns Long.MAX_VALUE.
        Object queue = this._queue;
        if (queue != null) {
            if (queue instanceof TaskQueue) {
                TaskQueue taskQueue = (TaskQueue) queue;
                if (!taskQueue.isEmpty()) {
                    return 0L;
                }
            } else if (queue == Markers.CLOSED_EMPTY) {
                return Long.MAX_VALUE;
            } else {
                return 0L;
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Drops whatever is queued, without running it, by writing null to both fields directly
     * instead of through compare-and-set.
     */
    public final void resetQueues() {
        _queue = null;
        _delayed = null;
    }
}
