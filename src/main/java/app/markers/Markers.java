package app.markers;

/**
 * Marker values stored in place of a task queue.
 */
public final class Markers {
    /**
     * Held by a task loop that is closed and holds no task: it takes nothing more.
     */
    public static final Object CLOSED_EMPTY = new Object();

    private Markers() {}
}
