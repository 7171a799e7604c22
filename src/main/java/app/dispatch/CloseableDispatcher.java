package app.dispatch;

import app.alarm.AlarmScheduler;
import java.io.Closeable;

public abstract class CloseableDispatcher extends BaseDispatcher implements Closeable {
    static {
        // Class initialization requires KEY to be non-null, reported as baseKey.
        AlarmScheduler.requireNonNull("baseKey", KEY);
    }
}
