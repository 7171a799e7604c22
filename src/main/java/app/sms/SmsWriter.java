/*
 * Provides a shared statement for one of two writes, selected by kind: 0 deletes a row by id, and
 * any other value rewrites every column of the row matched by id. createQuery and bindSms switch
 * on the same kind, so the placeholders and the bound values always correspond.
 */
package app.sms;

import com.example.smspro.datamodel.SRoom;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.room.SharedSQLiteStatement;

public final class SmsWriter extends SharedSQLiteStatement {
    public final int kind;

    public SmsWriter(SRoom database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                return "DELETE FROM `sms_table` WHERE `id` = ?";
            case 1:
            default:
                // OR ABORT makes a constraint violation fail this statement and raise an error.
                return "UPDATE OR ABORT `sms_table` SET `id` = ?,`message` = ?,`phone` = ?,`sim` = ?,`subId` = ?,`sendingTime` = ?,`sentStatus` = ?,`receivedStatus` = ?,`error` = ? WHERE `id` = ?";
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object sms) {
        // Both cases cast the object to Sms and defer to bindSms.
        switch (kind) {
            case 0:
                bindSms(statement, (Sms) sms);
                return;
            case 1:
            default:
                bindSms(statement, (Sms) sms);
        }
    }

    /**
     * Placeholders are numbered from 1. The delete binds only the id, at position 1. The update
     * binds ten values: the new id at 1, message, number, SIM, subId, time, both statuses and
     * error at 2 to 9, and the WHERE id at 10. Null strings are bound as SQL NULL.
     */
    public final void bindSms(SupportSQLiteStatement statement, Sms sms) {
        switch (kind) {
            case 0:
                statement.bindLong(1, sms.id);
                return;
            case 1:
            default:
                statement.bindLong(1, sms.id);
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
                // The same id is bound for both SET and WHERE, so the row keeps its key.
                statement.bindLong(10, sms.id);
        }
    }
}
