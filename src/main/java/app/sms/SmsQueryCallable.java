package app.sms;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

/**
 * Maps every row of the query into a list of Sms. The live list calls this again on each change to
 * sms_table.
 */
public final class SmsQueryCallable implements Callable {
    public final SmsDao dao;
    public final RoomSQLiteQuery query;

    public SmsQueryCallable(SmsDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Object call() {
        RoomDatabase roomDatabase = (RoomDatabase) dao.url;
        Cursor cursor = roomDatabase.query(query);

        Cursor cursor2 = cursor;
        try {
            // Columns are found by name once per call, so the column order of SELECT * does not
            // matter.
            int columnIndex = CursorUtil.getColumnIndex(cursor2, "id");
            int columnIndex2 = CursorUtil.getColumnIndex(cursor2, "message");
            int columnIndex3 = CursorUtil.getColumnIndex(cursor2, "phone");
            int columnIndex4 = CursorUtil.getColumnIndex(cursor2, "sim");
            int columnIndex5 = CursorUtil.getColumnIndex(cursor2, "subId");
            int columnIndex6 = CursorUtil.getColumnIndex(cursor2, "sendingTime");
            int columnIndex7 = CursorUtil.getColumnIndex(cursor2, "sentStatus");
            int columnIndex8 = CursorUtil.getColumnIndex(cursor2, "receivedStatus");
            int columnIndex9 = CursorUtil.getColumnIndex(cursor2, "error");
            // An empty table gives an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor2.getCount());
            while (cursor2.moveToNext()) {
                String string = cursor2.isNull(columnIndex2) ? null : cursor2.getString(columnIndex2);
                String string2 = cursor2.isNull(columnIndex3) ? null : cursor2.getString(columnIndex3);
                // The constructor fills the numeric fields with -1, and each of them is
                // overwritten from the row right after.
                Sms sms = new Sms(string, string2);
                sms.id = cursor2.getInt(columnIndex);
                sms.sim = cursor2.getInt(columnIndex4);
                sms.subId = cursor2.getInt(columnIndex5);
                sms.sendingTime = cursor2.getLong(columnIndex6);
                sms.sentStatus = cursor2.getInt(columnIndex7);
                sms.receivedStatus = cursor2.getInt(columnIndex8);
                sms.errorInfo = cursor2.isNull(columnIndex9) ? null : cursor2.getString(columnIndex9);
                arrayList.add(sms);
            }
            return arrayList;
        } finally {
            // The cursor is closed even if mapping a row throws. The query itself stays open
            // because later calls reuse it.
            cursor2.close();
        }
    }

    @Override
    public final void finalize() {
        query.release();
    }
}
