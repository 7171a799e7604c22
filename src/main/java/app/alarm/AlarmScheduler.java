package app.alarm;

import android.database.Cursor;

/**
 * Column and argument checks shared by the database code and the dispatchers.
 */
public final class AlarmScheduler {
    private AlarmScheduler() {}

    /**
     * The column's index, also when the cursor names it with backticks; -1 when it has none.
     */
    public static int getColumnIndex(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index >= 0 ? index : cursor.getColumnIndex("`" + name + "`");
    }

    public static void requireNonNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
