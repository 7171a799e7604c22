package app.snackbar;

import java.lang.ref.WeakReference;

/**
 * A bar waiting or showing in the manager: its timeout and a weak reference to its callback, so a
 * bar that is gone is not kept alive by the manager.
 */
public final class BarRecord {
    public int duration;
    public final WeakReference<BarCallback> callbackRef;

    public BarRecord(int duration, BarCallback callback) {
        this.duration = duration;
        this.callbackRef = new WeakReference<>(callback);
    }
}
