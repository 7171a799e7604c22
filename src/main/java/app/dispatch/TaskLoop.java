package app.dispatch;


import app.markers.Markers;
import app.tasks.TaskQueue;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;


/**
 * Lock-free task loop. _queue is null when empty, a single Runnable, a TaskQueue, or
 * Markers.CLOSED_EMPTY.
 */
public abstract class TaskLoop extends ThreadedLoop {
    public static final AtomicReferenceFieldUpdater queueUpdater = AtomicReferenceFieldUpdater.newUpdater(TaskLoop.class, Object.class, "_queue");
    static {
        AtomicReferenceFieldUpdater.newUpdater(TaskLoop.class, Object.class, "_delayed");
    }
    // Both fields are looked up by name through AtomicReferenceFieldUpdater
    private volatile Object _queue = null;
    private volatile Object _delayed = null;
    private volatile int isCompleted = 0;


    /**
     * Adds a task from any thread, retrying whenever another thread changes _queue between the
     * read and the swap. Any path that does not add the task hands it to FallbackLoop instead.
     */
    public final void enqueue(Runnable task) {
        boolean addLast;
        while (true) {
            Object obj = this._queue;

            addLast = false;
            // Once completed, this loop accepts nothing and every task goes to the fallback.
            if (this.isCompleted != 0) {
                break;
            }
            boolean swapped = true;
            // An empty slot takes the task itself, with no queue allocated.
            if (obj == null) {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = queueUpdater;
                while (true) {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, null, task)) {
                        break;
                    } else if (atomicReferenceFieldUpdater.get(this) != null) {
                        swapped = false;
                        break;
                    }
                }

                if (swapped) {
                    addLast = true;
                    break;
                }
            } else if (obj instanceof TaskQueue) {
                TaskQueue taskQueue = (TaskQueue) obj;
                int result = taskQueue.addLast(task);
                // Result 0 means added and 1 means move to the successor queue and retry. Any
                // other result sends the task to the fallback.
                if (result != 0) {
                    if (result != 1) {
                        if (result == 2) {
                            break;
                        }
                    } else {
                        // Replace the current queue with its successor and retry
                        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2 = queueUpdater;
                        TaskQueue nextQueue = taskQueue.next();
                        while (true) {
                            // The swap stops once another thread has already moved _queue on.
                            // Either way the outer loop rereads it.
                            if (atomicReferenceFieldUpdater2.compareAndSet(this, obj, nextQueue)) {
                                break;
                            } else if (atomicReferenceFieldUpdater2.get(this) != obj) {
                                break;
                            }
                        }
                        continue;
                    }
                } else {
                    addLast = true;
                    break;
                }
            } else {
                if (obj == Markers.CLOSED_EMPTY)
                    break;

                // A lone task is promoted to a queue of capacity 8, old task first, so order is
                // kept.
                TaskQueue taskQueue = new TaskQueue(8, true);
                taskQueue.addLast((Runnable) obj);
                taskQueue.addLast(task);

                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3 = queueUpdater;
                while (true) {
                    if (atomicReferenceFieldUpdater3.compareAndSet(this, obj, taskQueue)) {
                        break;
                    } else if (atomicReferenceFieldUpdater3.get(this) != obj) {
                        swapped = false;
                        break;
                    }
                }

                // If _queue changed meanwhile, the built queue is dropped and the step is retried
                // from a fresh read.
                if (!swapped) {
                    continue;
                } else {
                    addLast = true;
                    break;
                }
            }
        }

        if (!addLast) {
            FallbackLoop.INSTANCE.enqueue(task);
            return;
        }

        // Wake the loop's thread unless the caller is that thread.
        Thread thread = getThread();
        if (Thread.currentThread() != thread)
            LockSupport.unpark(thread);
    }

    /**
     * Null and closed-empty count as empty. A lone Runnable does not.
     */
    public final boolean isEmpty() {
        Object obj = this._queue;
        if (obj != null)
            if (obj instanceof TaskQueue) {
                TaskQueue taskQueue = (TaskQueue) obj;
                return taskQueue.isEmpty();
            } else if (obj == Markers.CLOSED_EMPTY) {
                return true;
            } else {
                return false;
            }
        return true;
    }

    /**
     * Runs at most one task. Returns 0 when more work may be ready now, and Long.MAX_VALUE when
     * nothing is queued.
     */
    public final long processNextEvent() {
        Runnable runnable;
        while (true) {
            Object obj = this._queue;
            runnable = null;
            if (obj == null)
                break;
            else if (obj instanceof TaskQueue) {
                TaskQueue taskQueue = (TaskQueue) obj;
                Object obj2 = taskQueue.removeFirst();
                // MOVED means this queue was superseded, so _queue advances to its successor and
                // the loop retries.
                if (obj2 != TaskQueue.MOVED) {
                    runnable = (Runnable) obj2;
                    break;
                }
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = queueUpdater;
                TaskQueue nextQueue = taskQueue.next();
                while (true) {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, obj, nextQueue)) {
                        break;
                    } else if (atomicReferenceFieldUpdater.get(this) != obj) {
                        break;
                    }
                }
            } else if (obj == Markers.CLOSED_EMPTY) {
                break;
            } else {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2 = queueUpdater;
                while (true) {
                    // Swapping back to null means only one thread can take a lone Runnable.
                    if (atomicReferenceFieldUpdater2.compareAndSet(this, obj, null)) {
                        runnable = (Runnable) obj;
                        break;
                    }
                    if (atomicReferenceFieldUpdater2.get(this) != obj)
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

        // Reread after a failed take, so work that is still present yields 0 rather than
        // Long.MAX_VALUE.
        Object obj3 = this._queue;
        if (obj3 != null) {
            if (obj3 instanceof TaskQueue) {
                TaskQueue taskQueue = (TaskQueue) obj3;
                if (!taskQueue.isEmpty()) {
                    return 0L;
                }
            } else if (obj3 == Markers.CLOSED_EMPTY) {
                return Long.MAX_VALUE;
            } else {
                return 0L;
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Plain writes rather than CAS. Any task still held is discarded.
     */
    public final void resetQueues() {
        _queue = null;
        _delayed = null;
    }
}
