package util;

/**
 * A per-thread cache slot for colour look-ups.
 */
public final class ThreadLocalHolder {
    public static final ThreadLocal local = new ThreadLocal();

    private ThreadLocalHolder() {}
}
