/*
 * Serves two unrelated roles, chosen by the constructor, through five Object fields. Built from an
 * SRoom, it holds the database in url, the insert adapter in method, a delete SmsWriter in
 * headers, an update SmsWriter in body and a further statement in tags. Built with no arguments or
 * from a Request, the same fields hold OkHttp builder state: an HttpUrl, a method string, a
 * Headers.Builder, a RequestBody and a tag map. Each method casts the fields to its own role's
 * types, so calling a method of the other role throws ClassCastException. Database writes all
 * follow the same steps: acquire a statement, bind it, execute it and release it inside a
 * transaction.
 */
package app.sms;

import android.database.Cursor;


import com.example.smspro.datamodel.SRoom;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Headers;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

// The fields serve both the database access methods and the HTTP request builder methods.
public final class SmsDao {
    /**
     * In the HTTP role this is a Class-keyed map copied into the Request's tags; in the database
     * role it is the statement that TransactionRunnable executes.
     */
    public Object tags;
    public Object method;
    public Object headers;
    public Object url;
    public Object body;

    /**
     * Starts as a GET with no headers and no tags; url must still be set before build.
     */
    public SmsDao() {
        tags = Collections.emptyMap();
        method = "GET";
        headers = new Headers.Builder();
    }

    /**
     * Throws IllegalStateException if url was never set, then copies method, body, headers and
     * every tag into a new Request.
     */
    public final Request build() {
        if ((HttpUrl) url == null) {
            throw new IllegalStateException("url == null");
        }
        Request.Builder builder = new Request.Builder().url((HttpUrl) url).method((String) method, (RequestBody) body)
                .headers(((Headers.Builder) headers).build());
        // Tags are applied in the map's iteration order.
        for (Map.Entry<Class, Object> tag : ((Map<Class, Object>) tags).entrySet()) {
            builder.tag(tag.getKey(), tag.getValue());
        }
        return builder.build();
    }

    /**
     * Returns null when no row has this id; otherwise it maps the first matching row by looking up
     * each column by name.
     */
    public final Sms findById(int id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM sms_table WHERE id = ?", 1);
        query.bindLong(1, id);
        ((RoomDatabase) url).assertNotSuspendingTransaction();
        Cursor cursor = ((RoomDatabase) url).query(query);
        Sms sms;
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
            // Remains null if the cursor is empty, which is the no-match result.
            sms = null;
            if (cursor.moveToFirst()) {
                String message = cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex);
                String phone = cursor.isNull(phoneIndex) ? null : cursor.getString(phoneIndex);
                // The constructor sets the -1 defaults, which the column values then overwrite.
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
            // Closes the cursor and releases the query even if mapping a column throws.
            cursor.close();
            query.release();
        }
        return sms;
    }

    /**
     * set replaces every existing value for the name instead of adding another one.
     */
    public final void header(String name, String value) {
        ((Headers.Builder) this.headers).set(name, value);
    }

    /**
     * Returns the row id reported by executeInsert.
     */
    public final long insert(Sms sms) {
        ((RoomDatabase) url).assertNotSuspendingTransaction();
        ((RoomDatabase) url).beginTransaction();
        long rowId;
        try {
            // In the database role the method field holds the insert adapter.
            app.room.SharedSQLiteStatement adapter = (app.room.SharedSQLiteStatement) this.method;
            SupportSQLiteStatement statement = adapter.acquire();
            try {
                adapter.bind(statement, sms);
                rowId = statement.executeInsert();
            } finally {
                // The statement is released even if execution throws; setTransactionSuccessful is
                // then skipped, so endTransaction rolls the change back.
                adapter.release(statement);
            }
            ((RoomDatabase) url).setTransactionSuccessful();
        } finally {
            ((RoomDatabase) url).endTransaction();
        }
        return rowId;
    }

    /**
     * Uses the delete writer held in headers. If no row has sms.id, nothing changes and no error is
     * raised.
     */
    public final void delete(Sms sms) {
        ((RoomDatabase) url).assertNotSuspendingTransaction();
        ((RoomDatabase) url).beginTransaction();
        try {
            app.room.SharedSQLiteStatement writer = (app.room.SharedSQLiteStatement) this.headers;
            SupportSQLiteStatement statement = writer.acquire();
            try {
                writer.bind(statement, sms);
                statement.executeUpdateDelete();
            } finally {
                writer.release(statement);
            }
            ((RoomDatabase) url).setTransactionSuccessful();
        } finally {
            ((RoomDatabase) url).endTransaction();
        }
    }

    /**
     * Checks in this order: an empty name, a body on a method that forbids one, then a missing
     * body for POST, PUT, PATCH, PROPPATCH or REPORT. For example, method("GET", someBody) and
     * method("POST", null) both throw, while method("DELETE", null) passes.
     */
    public final void method(String method, RequestBody body) {
        if (method.length() == 0) {
            throw new IllegalArgumentException("method.length() == 0");
        }
        if (body != null && !HttpMethod.permitsRequestBody(method)) {
            throw new IllegalArgumentException("method " + method + " must not have a request body.");
        }
        if (body == null && (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")
                || method.equals("PROPPATCH") || method.equals("REPORT"))) {
            throw new IllegalArgumentException("method " + method + " must have a request body.");
        }
        this.method = method;
        this.body = body;
    }

    /**
     * Removes every value stored under the name.
     */
    public final void removeHeader(String name) {
        ((Headers.Builder) headers).removeAll(name);
    }

    /**
     * The body field holds the update writer; the statement matches on sms.id, so a missing id
     * changes no row and raises no error.
     */
    public final void update(Sms sms) {
        ((RoomDatabase) url).assertNotSuspendingTransaction();
        ((RoomDatabase) url).beginTransaction();
        try {
            app.room.SharedSQLiteStatement adapter = (app.room.SharedSQLiteStatement) this.body;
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
        this.url = HttpUrl.get(url);
    }

    /**
     * Wires each field to its database-role object; the other database methods depend on this
     * exact placement.
     */
    public SmsDao(SRoom database) {
        this.url = database;
        method = new SmsInsertAdapter(database);
        headers = new SmsWriter(database, 0);
        body = new SmsWriter(database, 1);
        tags = new SmsDeleteAllStatement(database);
    }

    /**
     * Copies a Request into builder state, so the request can be edited and rebuilt.
     */
    public SmsDao(Request request) {
        this.tags = Collections.emptyMap();
        url = request.url();
        method = request.method();
        body = request.body();
        // A request tag is kept under the Object.class key; a null tag yields an empty map.
        Map requestTags = request.tag() == null ? Collections.emptyMap() : Collections.singletonMap(Object.class, request.tag());
        // A non-empty tag map is copied into a LinkedHashMap, which keeps the insertion order.
        this.tags = requestTags.isEmpty() ? Collections.emptyMap() : new LinkedHashMap<>(requestTags);
        headers = request.headers().newBuilder();
    }
}
