/*
 * Turns one Sms into a sms_table row: createQuery gives the insert SQL, and bind fills its nine
 * placeholders from the entity the dao writes, in the column order of that SQL.
 */
package app.sms;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.room.SharedSQLiteStatement;

/**
 * Inserts one Sms as a new sms_table row. An id of 0 is bound as NULL, so SQLite gives the row the
 * next autoincrement id.
 */
public final class SmsInsertAdapter extends SharedSQLiteStatement {

    public SmsInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a row whose id already exists fail with a constraint error. Placeholders
        // 1 to 9 follow this column list, and bind must keep that order.
        return "INSERT OR ABORT INTO `sms_table` (`id`,`message`,`phone`,`sim`,`subId`,`sendingTime`,`sentStatus`,`receivedStatus`,`error`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // The entity must be an Sms; any other type throws ClassCastException.
        Sms sms = (Sms) entity;
        if (sms.id == 0) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, sms.id);
        }
        // Text fields may be null and are then stored as SQL NULL.
        if (sms.message == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, sms.message);
        }
        if (sms.toNumber == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, sms.toNumber);
        }
        // Numeric fields have no null case and are stored as they are.
        statement.bindLong(4, sms.sim);
        statement.bindLong(5, sms.subId);
        statement.bindLong(6, sms.sendingTime);
        statement.bindLong(7, sms.sentStatus);
        statement.bindLong(8, sms.receivedStatus);
        if (sms.errorInfo == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, sms.errorInfo);
        }
    }
}
