/*
 * Exercises the sms store under Robolectric: SmsDao inserts, updates, reads and deletes rows while
 * SmsViewModel's live list follows each change. Database calls run on SRoom.executor and block on
 * the result, while LiveData delivery needs the main looper idled, which await does.
 * SRoom.instance is a shared singleton, closed and cleared after each test so the next test opens
 * a fresh database. The file also checks Sms parceling and the request building that SmsDao offers
 * when made with no arguments.
 */
package app.sms;

import static org.junit.Assert.*;

import android.os.Looper;
import android.os.Parcel;

import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;

import app.ui.handlers.SendSmsTestRunnable;
import app.ui.handlers.SendSmsTestTask;

import com.example.smspro.activities.SendSmsTestActivity;
import com.example.smspro.datamodel.SRoom;

import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmsDaoTest {

    @After
    public void closeDatabase() {
        // Clearing the field after close makes the next getInstance build a new database instead
        // of handing back a closed one.
        if (SRoom.instance != null) SRoom.instance.close();
        SRoom.instance = null;
    }

    // Room refuses queries on the main thread, so they run on the app's database thread.
    private static <T> T io(Callable<T> call) throws Exception {
        return SRoom.executor.submit(call).get();
    }

    /**
     * Builds an unsent row for one number; distinct times let the tests tell rows apart.
     */
    private static Sms sms(String message, long time) {
        Sms sms = new Sms(message, "0901");
        sms.sim = 0;
        sms.subId = 1;
        sms.sendingTime = time;
        sms.sentStatus = 0;
        return sms;
    }

    private static List<Sms> await(LiveData<List<Sms>> live, int size) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so
        // pending LiveData posts reach getValue.
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            List<Sms> list = live.getValue();
            if (list != null && list.size() == size) return list;
            Thread.sleep(10);
        }
        throw new AssertionError("the live list never had " + size + " rows");
    }

    @Test
    public void storesUpdatesDeletesAndTheLiveListFollows() throws Exception {
        SmsViewModel model = new SmsViewModel(RuntimeEnvironment.getApplication());
        SmsDao dao = model.listSource.dao;
        LiveData<List<Sms>> live = model.messages;
        live.observeForever(list -> { });
        Sms first = sms("one", 1);
        // insert returns the new row id as a long; storing it back lets the later equality check
        // and lookups use the real id.
        first.id = (int) (long) io(() -> dao.insert(first));
        long second = io(() -> dao.insert(sms("two", 2)));
        assertTrue(second > first.id);
        List<Sms> list = await(live, 2);
        assertEquals("two", list.get(0).message);
        assertEquals(first, list.get(1));

        first.sentStatus = 2;
        first.errorInfo = "no service";
        io(() -> { dao.update(first); return null; });
        Sms read = io(() -> dao.findById(first.id));
        assertEquals(first.id, read.id);
        assertEquals(2, read.sentStatus);
        // The helper never sets receivedStatus, yet the stored row reads back as -1.
        assertEquals(-1, read.receivedStatus);
        assertEquals("no service", read.errorInfo);

        // The test screen's runnable deletes its task's row through the dao.
        SendSmsTestActivity.database = SRoom.getInstance(RuntimeEnvironment.getApplication());
        // Blocking on get makes the runnable's delete finish before the lookup below.
        SRoom.executor.submit(new SendSmsTestRunnable(new SendSmsTestTask(first), 0)).get();
        assertNull(io(() -> dao.findById(first.id)));
        // The live list must drop to one row first, so the final wait sees the new pair and not
        // the stale one.
        await(live, 1);
        io(() -> dao.insert(sms("three", 3)));
        assertEquals("three", await(live, 2).get(0).message);
    }

    @Test
    public void deleteAllEmptiesTheTable() throws Exception {
        SmsDao dao = SRoom.getInstance(RuntimeEnvironment.getApplication()).getSmsDao();
        io(() -> dao.insert(sms("a", 1)));
        io(() -> dao.insert(sms("b", 2)));
        SRoom.executor.submit(new TransactionRunnable(dao)).get();
        // A query with zero bind arguments over the whole table.
        RoomSQLiteQuery all = RoomSQLiteQuery.acquire("SELECT * FROM sms_table", 0);
        assertTrue(((List) io(new SmsQueryCallable(dao, all))).isEmpty());
        // The shared statement went back, so the table takes rows again.
        assertTrue(io(() -> dao.insert(sms("c", 3))) > 0);
    }

    @Test
    public void parcelsThroughCreator() {
        Sms sms = sms("hi", 5);
        sms.id = 7;
        sms.receivedStatus = 1;
        Parcel parcel = Parcel.obtain();
        sms.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        Sms back = Sms.CREATOR.createFromParcel(parcel);
        assertEquals(sms, back);
        assertEquals(7, back.id);
        assertEquals(1, back.receivedStatus);
        assertNull(back.errorInfo);
    }

    @Test
    public void buildsRequestsByOkHttpRules() {
        // Made with no arguments, SmsDao acts as a request builder that follows OkHttp's
        // Request.Builder rules.
        SmsDao builder = new SmsDao();
        // A wss scheme in any case becomes https, and ws becomes http with its port kept.
        builder.url("WSS://localhost/hubs/sms");
        builder.header("A", "1");
        // header replaces earlier values of the same name, so only 2 remains for A.
        builder.header("A", "2");
        builder.header("B", "3");
        builder.removeHeader("B");
        Request request = builder.build();
        assertEquals("https://localhost/hubs/sms", request.url().toString());
        assertEquals("[2]", request.headers("A").toString());
        assertNull(request.header("B"));
        assertEquals("GET", request.method());
        builder.url("ws://localhost:81/x");
        assertEquals("http://localhost:81/x", builder.build().url().toString());

        RequestBody body = RequestBody.create(null, "x");
        // GET must not carry a body, POST must have one, and an empty method is refused.
        assertThrows(IllegalArgumentException.class, () -> builder.method("GET", body));
        assertThrows(IllegalArgumentException.class, () -> builder.method("POST", null));
        assertThrows(IllegalArgumentException.class, () -> builder.method("", null));
        builder.method("POST", body);
        // Built from an existing Request, the builder keeps its method, the very same body object,
        // its headers and its tag.
        Request copy = new SmsDao(builder.build().newBuilder().tag("t").build()).build();
        assertEquals("POST", copy.method());
        assertSame(body, copy.body());
        assertEquals("2", copy.header("A"));
        assertEquals("t", copy.tag());
    }
}
