package app.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows one bar at a time. A new bar replaces the current one, and each shown bar is dismissed by
 * a timeout message on the main looper unless its duration is indefinite (-2).
 */
public final class BarManager {
    public static BarManager instance;

    public final Object lock = new Object();
    // The timeout message of a record carries the record, so it can be removed with that record.
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        timedOut((BarRecord) message.obj);
        return true;
    });
    public BarRecord current;
    public BarRecord next;

    public static synchronized BarManager getInstance() {
        if (instance == null) {
            instance = new BarManager();
        }
        return instance;
    }

    public final boolean isCurrent(BarCallback callback) {
        return current != null && callback != null && current.callbackRef.get() == callback;
    }

    /**
     * Dismisses the record's bar after its duration; -2 (indefinite) never times out.
     */
    public final void scheduleTimeout(BarRecord record) {
        if (record.duration == -2) {
            return;
        }
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), millis(record.duration));
    }

    /**
     * A bar's duration in ms: -1 is the short time, 0 the long one, any other value the ms given.
     */
    public static int millis(int duration) {
        return duration == -1 ? 1500 : duration == 0 ? 2750 : duration;
    }

    /**
     * Asks the record's bar to go away. False when the bar is gone already, so there is nothing to
     * wait for.
     */
    public final boolean cancel(BarRecord record, int event) {
        BarCallback callback = record.callbackRef.get();
        if (callback == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(record);
        callback.dismiss(event);
        return true;
    }

    /**
     * The next bar becomes the current one and shows. A next bar that is gone already is dropped.
     */
    public final void showNext() {
        if (next == null) {
            return;
        }
        current = next;
        next = null;
        BarCallback callback = current.callbackRef.get();
        if (callback != null) {
            callback.show();
            scheduleTimeout(current);
        } else {
            current = null;
        }
    }

    /**
     * A bar reports that it went away: the bar waiting next, if any, shows.
     */
    public final void onDismissed(BarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                showNext();
            }
        }
    }

    public final void timedOut(BarRecord record) {
        synchronized (lock) {
            if (current == record || next == record) {
                cancel(record, 2);
            }
        }
    }
}
