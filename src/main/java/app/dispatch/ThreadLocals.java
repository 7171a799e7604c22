/*
 * Holds one shared, untyped ThreadLocal slot, currentEventLoop, for per-thread storage.
 */
package app.dispatch;

public abstract class ThreadLocals {
    public static final ThreadLocal currentEventLoop = new ThreadLocal();
}
