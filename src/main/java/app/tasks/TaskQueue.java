package app.tasks;

/**
 * Bounded ring queue of Runnables, guarded by its own lock. When an add finds it full the queue
 * freezes: it takes nothing more, and next() gives the successor of twice the capacity that
 * holds the remaining tasks in order.
 */
public final class TaskQueue {
    /**
     * Returned by removeFirst once this queue is frozen: the tasks are taken from next().
     */
    public static final Object MOVED = new Object();

    private final Runnable[] items;
    private int head = 0;
    private int size = 0;
    private boolean frozen = false;
    private boolean closed = false;
    private TaskQueue next = null;

    /**
     * The lock serves one consumer or many alike, so singleConsumer changes nothing here.
     */
    public TaskQueue(int capacity, boolean singleConsumer) {
        this.items = new Runnable[capacity];
    }

    /**
     * Returns 0 when added, 1 when full (the task goes to next()), 2 when closed.
     */
    public final synchronized int addLast(Runnable task) {
        if (closed)
            return 2;
        if (frozen || size == items.length) {
            frozen = true;
            return 1;
        }
        items[(head + size) % items.length] = task;
        size++;
        return 0;
    }

    /**
     * The head task, null when empty, or MOVED when this queue is frozen.
     */
    public final synchronized Object removeFirst() {
        if (frozen)
            return MOVED;
        if (size == 0)
            return null;
        Runnable task = items[head];
        items[head] = null;
        head = (head + 1) % items.length;
        size--;
        return task;
    }

    public final synchronized boolean isEmpty() {
        return size == 0;
    }

    /**
     * Closes the queue: later adds return 2, tasks already held can still be taken.
     */
    public final synchronized void close() {
        closed = true;
    }

    /**
     * Freezes this queue and returns its successor, made once, holding the remaining tasks.
     */
    public final synchronized TaskQueue next() {
        frozen = true;
        if (next == null) {
            next = new TaskQueue(items.length * 2, true);
            for (int i = 0; i < size; i++)
                next.addLast(items[(head + i) % items.length]);
        }
        return next;
    }
}
