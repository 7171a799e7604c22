package app.snackbar;

/**
 * What the bar manager asks of a bar: to show itself, or to go away for the given event
 * (2 timed out, 4 replaced by a newer bar).
 */
public interface BarCallback {
    void show();

    void dismiss(int event);
}
