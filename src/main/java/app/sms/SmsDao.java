package app.sms;

import android.database.Cursor;

import androidx.fragment.app.g1_2;

import com.example.smspro.datamodel.SRoom;

import f5.HttpUrl;
import f5.Request;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.room.RoomDatabase;
import app.room.RoomSQLiteQuery;
import i2.AlarmScheduler;
import y0.SupportSQLiteStatement;

// The fields serve both the database access methods and the HTTP request builder methods.
public final class SmsDao {
    public Object tags;
    public Object method;
    public Object headers;
    public Object url;
    public Object body;

    /**
     * Request-builder defaults: no tags, method GET, empty headers. build() still needs url to be
     * set.
     */
    public SmsDao() {
        tags = Collections.emptyMap();
        method = "GET";
        headers = new f5.g_2();
    }

    public final Request build() {
        if ((HttpUrl) url == null) {
            throw new IllegalStateException("url == null");
        }
        return new Request(this);
    }

    /**
     * Returns null when no row has this id. Only the first row is read, and the query is released
     * in finally.
     */
    public final Sms findById(int id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.R(1, "SELECT * FROM sms_table WHERE id = ?");
        query.bindLong(1, id);
        ((RoomDatabase) url).assertNotSuspendingTransaction();
        Cursor cursor = ((RoomDatabase) url).query(query);
        Sms sms;
        try {
            int idIndex = AlarmScheduler.getColumnIndex(cursor, "id");
            int messageIndex = AlarmScheduler.getColumnIndex(cursor, "message");
            int phoneIndex = AlarmScheduler.getColumnIndex(cursor, "phone");
            int simIndex = AlarmScheduler.getColumnIndex(cursor, "sim");
            int subIdIndex = AlarmScheduler.getColumnIndex(cursor, "subId");
            int sendingTimeIndex = AlarmScheduler.getColumnIndex(cursor, "sendingTime");
            int sentStatusIndex = AlarmScheduler.getColumnIndex(cursor, "sentStatus");
            int receivedStatusIndex = AlarmScheduler.getColumnIndex(cursor, "receivedStatus");
            int errorIndex = AlarmScheduler.getColumnIndex(cursor, "error");
            sms = null;
            if (cursor.moveToFirst()) {
                String message = cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex);
                String phone = cursor.isNull(phoneIndex) ? null : cursor.getString(phoneIndex);
                sms = new Sms(message, phone);
                sms.id = cursor.getInt(idIndex);
                sms.sim = cursor.getInt(simIndex);
                sms.subId = cursor.getInt(subIdIndex);
                sms.sendingTime = cursor.getLong(sendingTimeIndex);
                sms.sentStatus = cursor.getInt(sentStatusIndex);
                sms.receivedStatus = cursor.getInt(receivedStatusIndex);
                sms.errorInfo = cursor.isNull(errorIndex) ? null : cursor.getString(errorIndex);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return sms;
    }

    public final void header(String name, String value) {
        f5.g_2 headers = (f5.g_2) this.headers;
        f5.g_2.b(name, value);
        headers.c(name);
        headers.a(name, value);
    }

    /**
     * Returns the row id from executeInsert. The statement is released before the transaction
     * ends, whether the insert succeeds or fails.
     */
    public final long insert(Sms sms) {
        ((RoomDatabase) url).assertNotSuspendingTransaction();
        ((RoomDatabase) url).beginTransaction();
        long rowId;
        try {
            app.room.g_2 adapter = (app.room.g_2) this.method;
            SupportSQLiteStatement statement = adapter.acquire();
            try {
                adapter.bind(statement, sms);
                rowId = statement.executeInsert();
            } finally {
                adapter.release(statement);
            }
            ((RoomDatabase) url).setTransactionSuccessful();
        } finally {
            ((RoomDatabase) url).endTransaction();
        }
        return rowId;
    }

    /**
     * An empty method name is rejected. So is a body the method may not carry, as is a missing
     * body for POST, PUT, PATCH, PROPPATCH or REPORT; for example, method("PUT", null) throws.
     */
    public final void method(String method, w1.g_2 body) {
        if (method.length() == 0) {
            throw new IllegalArgumentException("method.length() == 0");
        }
        if (body != null && !w1.g_2.w0(method)) {
            throw new IllegalArgumentException(g1_2.d("method ", method, " must not have a request body."));
        }
        if (body == null && (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")
                || method.equals("PROPPATCH") || method.equals("REPORT"))) {
            throw new IllegalArgumentException(g1_2.d("method ", method, " must have a request body."));
        }
        this.method = method;
        this.body = body;
    }

    public final void removeHeader(String name) {
        ((f5.g_2) headers).c(name);
    }

    /**
     * Uses the update writer held in body. If no row has sms.id, nothing changes and no error is
     * raised.
     */
    public final void update(Sms sms) {
        ((RoomDatabase) url).assertNotSuspendingTransaction();
        ((RoomDatabase) url).beginTransaction();
        try {
            app.room.g_2 adapter = (app.room.g_2) this.body;
            SupportSQLiteStatement statement = adapter.acquire();
            try {
                adapter.bind(statement, sms);
                statement.executeUpdateDelete();
            } finally {
                adapter.release(statement);
            }
            ((RoomDatabase) url).setTransactionSuccessful();
        } finally {
            ((RoomDatabase) url).endTransaction();
        }
    }

    public final void url(String url) {
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        // Web socket schemes are mapped to their HTTP counterparts
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        f5.r_2 urlBuilder = new f5.r_2();
        urlBuilder.d(null, url);
        this.url = urlBuilder.a();
    }

    /**
     * Database form. url holds the database, method the insert adapter, headers the delete writer,
     * body the update writer, and tags the shared statement used by TransactionRunnable.
     */
    public SmsDao(SRoom database) {
        this.url = database;
        method = new o1.b_2(this, database, 7);
        headers = new SmsWriter(database, 0);
        body = new SmsWriter(database, 1);
        tags = new o1.f_2(this, database, 1);
    }

    public SmsDao(Request request) {
        this.tags = Collections.emptyMap();
        url = request.url;
        method = request.method;
        body = request.body;
        Map requestTags = request.tags;
        // Non-empty tags are copied into a new LinkedHashMap, so later changes here leave the
        // request's map untouched. This overwrites the empty map set first.
        this.tags = requestTags.isEmpty() ? Collections.emptyMap() : new LinkedHashMap<>(requestTags);
        headers = request.headers.c();
    }
}
