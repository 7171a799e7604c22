package app.sms;

import android.app.Application;

import androidx.appcompat.widget.z_2;

import com.example.smspro.datamodel.SRoom;

import java.util.Locale;

import app.room.InvalidationTracker;
import app.room.RoomDatabase;
import app.room.RoomSQLiteQuery;
import app.room.RoomTrackingLiveData;

/**
 * Holds the dao and a live list of every sms_table row, highest id first, re-queried whenever the
 * invalidation tracker reports sms_table changed.
 */
public final class SmsListSource {
    public final SmsDao dao;
    public final RoomTrackingLiveData smsList;

    public SmsListSource(Application application) {
        SRoom database = SRoom.getInstance(application);
        dao = database.getSmsDao();
        RoomSQLiteQuery query = RoomSQLiteQuery.R(0, "SELECT * from sms_table ORDER BY id DESC");
        InvalidationTracker tracker = ((RoomDatabase) dao.url).mInvalidationTracker;
        String[] tableNames = {"sms_table"};
        SmsQueryCallable callable = new SmsQueryCallable(dao, query);
        z_2 container = tracker.mInvalidationLiveDataContainer;
        String[] resolvedNames = tracker.resolveViews(tableNames);
        // Every observed table must be known to the invalidation tracker
        for (String tableName : resolvedNames) {
            // The lookup lowercases with Locale.US so the result does not depend on the device
            // locale.
            if (!tracker.mTableIdLookup.containsKey(tableName.toLowerCase(Locale.US))) {
                // An unknown table fails here at construction, not later when the list is first
                // observed.
                throw new IllegalArgumentException("There is no table with name ".concat(tableName));
            }
        }
        smsList = new RoomTrackingLiveData((RoomDatabase) container.j, container, callable, resolvedNames);
    }
}
