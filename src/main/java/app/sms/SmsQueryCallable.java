/*
 * Maps every row of the shared query into a list of Sms, and Room's LiveData runs it again after
 * each change to sms_table. The same query object is reused across calls and released only in
 * finalize.
 */
package app.sms;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

public final class SmsQueryCallable implements Callable {
    public final SmsDao dao;
    public final RoomSQLiteQuery query;

    public SmsQueryCallable(SmsDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Object call() {
        // The DAO must have been built from the database, since its url field is cast to
        // RoomDatabase.
        RoomDatabase roomDatabase = (RoomDatabase) dao.url;
        Cursor cursor = roomDatabase.query(query);
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "id");
            int messageIndex = CursorUtil.getColumnIndex(cursor, "message");
            int phoneIndex = CursorUtil.getColumnIndex(cursor, "phone");
            int simIndex = CursorUtil.getColumnIndex(cursor, "sim");
            int subIdIndex = CursorUtil.getColumnIndex(cursor, "subId");
            int sendingTimeIndex = CursorUtil.getColumnIndex(cursor, "sendingTime");
            int sentStatusIndex = CursorUtil.getColumnIndex(cursor, "sentStatus");
            int receivedStatusIndex = CursorUtil.getColumnIndex(cursor, "receivedStatus");
            int errorIndex = CursorUtil.getColumnIndex(cursor, "error");
            // The list is sized to the row count so it does not grow while rows are added.
            ArrayList list = new ArrayList(cursor.getCount());
            // The cursor starts before the first row, so an empty table yields an empty list, not
            // null.
            while (cursor.moveToNext()) {
                String message = cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex);
                String phone = cursor.isNull(phoneIndex) ? null : cursor.getString(phoneIndex);
                Sms sms = new Sms(message, phone);
                sms.id = cursor.getInt(idIndex);
                sms.sim = cursor.getInt(simIndex);
                sms.subId = cursor.getInt(subIdIndex);
                sms.sendingTime = cursor.getLong(sendingTimeIndex);
                sms.sentStatus = cursor.getInt(sentStatusIndex);
                sms.receivedStatus = cursor.getInt(receivedStatusIndex);
                sms.errorInfo = cursor.isNull(errorIndex) ? null : cursor.getString(errorIndex);
                list.add(sms);
            }
            return list;
        } finally {
            // Only the cursor is closed on each call; the query stays usable for the next
            // recomputation.
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        // Returns the query to Room when the callable is garbage collected.
        query.release();
    }
}
