package app.dispatch;

import java.util.concurrent.locks.LockSupport;

/**
 * Takes the tasks that a closed loop refuses and runs them on its own daemon thread.
 */
public final class FallbackLoop extends TaskLoop {
    public static final FallbackLoop INSTANCE = new FallbackLoop();

    private final Thread thread;

    private FallbackLoop() {
        thread = new Thread(this::run, "FallbackLoop");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public final Thread getThread() {
        return thread;
    }

    /**
     * Runs tasks while there are any, then parks until enqueue unparks the thread.
     */
    private void run() {
        while (true) {
            if (processNextEvent() == Long.MAX_VALUE)
                LockSupport.park(this);
        }
    }
}
