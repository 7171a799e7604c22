package app.sms;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Empties sms_table. TransactionRunnable runs it when the user deletes the history.
 */
public final class SmsDeleteAllStatement extends SharedSQLiteStatement {

    public SmsDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM sms_table";
    }
}
