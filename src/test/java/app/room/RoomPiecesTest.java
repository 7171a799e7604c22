/*
 * Checks two Room helpers: how DatabaseConfiguration decides whether a version change needs a
 * migration, and how QueryInterceptorStatement keeps bound arguments while forwarding each call to
 * the statement it wraps. Its log lines go to the executor passed in, so nothing is logged until
 * the collected tasks run.
 */
package app.room;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sqlite.SqlStatement;

@RunWith(RobolectricTestRunner.class)
public class RoomPiecesTest {

    /**
     * Only the last two constructor arguments vary; by the helper's names they are the
     * migration-required flag and the downgrade-allowed flag.
     */
    private static DatabaseConfiguration config(boolean required, boolean downgrade) {
        return new DatabaseConfiguration(null, "db", null, null, new ArrayList(), false, 5, null, null,
                required, downgrade);
    }

    @Test
    public void downgradeNeedsNoMigrationOnlyWhenAllowed() {
        // 5 to 3 is a downgrade, so allowing downgrades skips migration; 3 to 5 still needs one,
        // and 5 to 5 with nothing required needs none.
        assertFalse(config(true, true).isMigrationRequired(5, 3));
        assertTrue(config(true, false).isMigrationRequired(5, 3));
        assertTrue(config(true, true).isMigrationRequired(3, 5));
        assertFalse(config(false, false).isMigrationRequired(5, 5));
    }

    @Test
    public void interceptorRecordsArgumentsByOneBasedIndexAndForwards() throws Exception {
        List<String> calls = new ArrayList<>();
        SqlStatement delegate = new SqlStatement() {
            public long executeInsert() { calls.add("insert"); return 9; }
            public int executeUpdateDelete() { calls.add("update"); return 2; }
            public void bindNull(int i) { calls.add("null" + i); }
            public void bindLong(int i, long v) { calls.add("long" + i + "=" + v); }
            public void bindString(int i, String v) { calls.add("string" + i + "=" + v); }
            public void bindBlob(int i, byte[] v) { calls.add("blob" + i); }
            public void close() { calls.add("close"); }
        };
        List<Runnable> tasks = new ArrayList<>();
        QueryInterceptorStatement statement = new QueryInterceptorStatement(delegate, "INSERT", tasks::add);
        // Binding index 3 first pads the list with nulls to three slots; index i lands at position
        // i - 1.
        statement.bindString(3, "hi");
        assertEquals(Arrays.asList(null, null, "hi"), statement.bindArgs);
        statement.bindLong(1, 7);
        statement.bindNull(2);
        assertEquals(7L, statement.bindArgs.get(0));
        // Index 0 has no slot under one-based numbering and is refused.
        assertThrows(IndexOutOfBoundsException.class, () -> statement.bindLong(0, 1));
        assertEquals(9, statement.executeInsert());
        assertEquals(2, statement.executeUpdateDelete());
        statement.close();
        assertEquals(Arrays.asList("string3=hi", "long1=7", "null2", "insert", "update", "close"), calls);

        // Logs appear only when the queued tasks run, and close adds none, so two entries are
        // expected and the insert line starts with the bound 7.
        tasks.forEach(Runnable::run);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SmsQuery");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("insert [7, "));
        assertTrue(logs.get(1).msg.startsWith("update/delete "));
    }
}
