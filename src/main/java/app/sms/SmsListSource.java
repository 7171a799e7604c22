/*
 * Builds a LiveData of every sms_table row, newest id first, from Room's invalidation tracker,
 * which reruns SmsQueryCallable whenever sms_table changes.
 */
package app.sms;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.example.smspro.datamodel.SRoom;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class SmsListSource {
    public final SmsDao dao;
    public final LiveData smsList;

    public SmsListSource(Application application) {
        SRoom database = SRoom.getInstance(application);
        dao = database.getSmsDao();
        // The query takes no arguments; the callable owns it and releases it only in finalize.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from sms_table ORDER BY id DESC", 0);
        InvalidationTracker tracker = ((RoomDatabase) dao.url).getInvalidationTracker();
        String[] tableNames = {"sms_table"};
        SmsQueryCallable callable = new SmsQueryCallable(dao, query);
        // Passing false means the query is not run inside a transaction.
        smsList = tracker.createLiveData(tableNames, false, callable);
    }
}
