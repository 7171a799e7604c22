/*
 * Executes the parameterless statement held in the DAO's tags field as a single database
 * transaction, so the DAO must have been built from the database.
 */
package app.sms;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class TransactionRunnable implements Runnable {
    public final SmsDao dao;

    public TransactionRunnable(SmsDao dao) {
        this.dao = dao;
    }

    @Override
    public final void run() {
        ((RoomDatabase) dao.url).assertNotSuspendingTransaction();
        SharedSQLiteStatement sharedStatement = (SharedSQLiteStatement) dao.tags;
        // The statement is acquired before the transaction begins and released in the finally
        // block, so it is returned even if execution fails.
        SupportSQLiteStatement statement = sharedStatement.acquire();
        ((RoomDatabase) dao.url).beginTransaction();
        try {
            // Nothing is bound, so the statement is run exactly as it was prepared.
            statement.executeUpdateDelete();
            ((RoomDatabase) dao.url).setTransactionSuccessful();
        } finally {
            ((RoomDatabase) dao.url).endTransaction();
            sharedStatement.release(statement);
        }
    }
}
