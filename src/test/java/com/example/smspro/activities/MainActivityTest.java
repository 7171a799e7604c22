/*
 * Runs MainActivity under Robolectric on a prepared phone: its app permissions granted, a chosen
 * list of SIMs and a validated internet network, with server_url set to a local address. Tests
 * seed the sms table through SRoom.executor, launch the screen, then move time with idle or poll
 * with waitFor while reading the message list, status labels, menu targets, stored SIM info and
 * the snackbars in the coordinator. tearDown closes and deletes the database and clears the
 * BarManager singleton and the service running state, so no test sees another's rows, bars or
 * state.
 */
package com.example.smspro.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.*;
import android.os.Looper;
import android.telephony.*;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import app.sms.Sms;
import app.sms.remote.SessionHelper;
import app.snackbar.BarManager;
import com.example.smspro.datamodel.SRoom;
import com.example.smspro.service.SendSmsService;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.hungthinhsoft.mysmspc.R;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SEND = "android.permission.SEND_SMS";
    Application app = RuntimeEnvironment.getApplication();

    /** The phone: the app's permissions granted, internet, and SIMs "SIM <id>". */
    public static void phone(Application app, int... sims) throws Exception {
        // Flag 4096 makes the package info list its requested permissions, and all of them are
        // granted; tests deny one explicitly when needed.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), 4096).requestedPermissions);
        List<SubscriptionInfo> list = new ArrayList<>();
        // One subscription per id, named SIM plus the id; with no ids the list is empty, meaning
        // no SIM.
        for (int id : sims) list.add(SubscriptionInfoBuilder.newBuilder().setId(id).setDisplayName("SIM " + id).buildSubscriptionInfo());
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(list);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network gets internet and validated capabilities, so it reports a working
        // connection.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Before
    public void setUp() throws Exception {
        phone(app, 1, 2);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:1").commit();
    }

    @After
    public void tearDown() {
        if (SRoom.instance != null) SRoom.instance.close();
        SRoom.instance = null;
        app.deleteDatabase("smsdb.sqlite");
        BarManager.instance = null;
        SendSmsService.runningState.setValue(null);
    }

    static MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(0) runs only the tasks already due on the main looper, without moving its clock.
        idle(0);
        return a;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void insert(String phone) throws Exception {
        SRoom.executor.submit(() -> SRoom.getInstance(app).getSmsDao().insert(new Sms("hi", phone))).get();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 200 rounds, each sleeping 20 ms of real time for background threads and moving the
        // looper clock 20 ms; the final assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Texts of the bars showing on the screen. */
    static List<String> bars(MainActivity a) {
        ViewGroup c = a.findViewById(R.id.coordinator);
        List<String> texts = new ArrayList<>();
        // Child 0 is skipped; each later child is read as a bar whose first child is a
        // SnackbarContentLayout holding the message.
        for (int i = 1; i < c.getChildCount(); i++) {
            texts.add(((SnackbarContentLayout) ((ViewGroup) c.getChildAt(i)).getChildAt(0)).getMessageView().getText().toString());
        }
        return texts;
    }

    static String phoneAt(RecyclerView rv) {
        // Reads the phone label of the first row on screen, which the tests expect to be the
        // newest message.
        return ((TextView) rv.getChildAt(0).findViewById(R.id.tvSmsPhone)).getText().toString();
    }

    static String started(MainActivity a) {
        // Consumes the next started intent and returns its target class name.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsHistoryNewestFirstLiveWithServiceStateAndMode() throws Exception {
        insert("0901");
        insert("0902");
        MainActivity a = launch();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // 0902 was inserted last and shows first; the later insert of 0903 must appear without
        // relaunching.
        waitFor(() -> a.messageAdapter.getItemCount() == 2 && phoneAt(rv).equals("0902"));
        insert("0903");
        waitFor(() -> a.messageAdapter.getItemCount() == 3 && phoneAt(rv).equals("0903"));

        TextView status = a.findViewById(R.id.tvServiceStatus), mode = a.findViewById(R.id.tvConnectionMode);
        // setValue delivers at once to the resumed screen's observers, so the labels can be
        // checked right after.
        SendSmsService.runningState.setValue(true);
        SessionHelper.connectionMode.setValue(true);
        assertEquals(a.getString(R.string.serviceRunning), status.getText().toString());
        assertEquals(a.getColor(R.color.servicerunning), status.getCurrentTextColor());
        assertEquals("Chế độ: SignalR", mode.getText().toString());
        SendSmsService.runningState.setValue(false);
        SessionHelper.connectionMode.setValue(false);
        assertEquals(a.getString(R.string.serviceStopped), status.getText().toString());
        assertEquals("Chế độ: Polling", mode.getText().toString());
        assertEquals(a.getColor(R.color.mode_polling), mode.getCurrentTextColor());
    }

    @Test
    public void missingPermissionAsksAgainDenialOrCancelShowsBarGrantRestarts() {
        // With SEND_SMS denied, launching shows a dialog whose positive button requests the
        // permission.
        shadowOf(app).denyPermissions(SEND);
        MainActivity a = launch();
        List<String> notGranted = List.of(a.getString(R.string.notPermissionToast));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(SEND, request.requestedPermissions[0]);
        int[] results = new int[request.requestedPermissions.length];
        // -1 marks SEND_SMS as denied; the other entries stay 0, granted.
        results[0] = -1;
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // A denial keeps the screen open and shows the not-permitted bar.
        assertEquals(notGranted, bars(a));
        assertFalse(a.isFinishing());

        shadowOf(app).grantPermissions(SEND);
        // Launching the request again once granted finishes this screen and starts a new
        // MainActivity.
        a.permissionLauncher.launch(request.requestedPermissions);
        idle(0);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), started(a));

        shadowOf(app).denyPermissions(SEND);
        MainActivity b = launch();
        // Cancelling the dialog instead of answering it gives the same bar.
        ShadowDialog.getLatestDialog().cancel();
        idle(0);
        assertEquals(notGranted, bars(b));
    }

    @Test
    public void menuItemsStartTheirScreens() throws Exception {
        MainActivity a = launch();
        // Intents started during launch are drained below, so each started call reads only the
        // menu's own intent.
        ShadowActivity s = shadowOf(a);
        while (s.getNextStartedActivity() != null) ;
        s.clickMenuItem(R.id.testSmsMenu);
        assertEquals(SendSmsTestActivity.class.getName(), started(a));
        s.clickMenuItem(R.id.ketNoiMenu);
        assertEquals(LoginActivity.class.getName(), started(a));
        s.clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), started(a));
        s.clickMenuItem(R.id.contact);
        Intent contact = s.getNextStartedActivity();
        // The contact item opens a view intent on a web link instead of a screen.
        assertEquals(Intent.ACTION_VIEW + " https://vendor.example", contact.getAction() + " " + contact.getDataString());
        // Waiting until the list has loaded lets deleteList report it as empty.
        waitFor(() -> a.viewModel.messages.getValue() != null);
        s.clickMenuItem(R.id.deleteList);
        assertEquals(List.of("Danh sách trống"), bars(a));

        // With no SIMs left, the test SMS item starts nothing and shows a bar instead.
        phone(app);
        s.clickMenuItem(R.id.testSmsMenu);
        assertNull(s.getNextStartedActivity());
        assertEquals(List.of("Chưa gắn sim"), bars(a));
    }

    @Test
    public void simInfoStoredThenRewrittenWhenSimsChange() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("LASTSIMINFO", 0);
        launch();
        String two = prefs.getString("SIMINFO", "");
        // SIMINFO holds the names of the active SIMs; the launch after SIM 2 is removed rewrites
        // it.
        assertTrue(two, two.contains("SIM 1") && two.contains("SIM 2"));
        phone(app, 1);
        launch();
        String one = prefs.getString("SIMINFO", "");
        assertTrue(one, one.contains("SIM 1") && !one.contains("SIM 2"));
    }

    @Test
    public void oneBarAtATimeReplacedAndTimedOut() {
        MainActivity a = launch();
        // -2 keeps a bar until it is replaced; showing B removes A, so one bar shows at a time and
        // B is still there after 30 s.
        a.showSnackbar(-2, "A");
        a.showSnackbar(-2, "B");
        assertEquals(List.of("B"), bars(a));
        idle(30000);
        assertEquals(List.of("B"), bars(a));

        a.showSnackbar(-1, "C");
        // -1 is short: still shown at 1400 ms, gone by 1600.
        idle(1400);
        assertEquals(List.of("C"), bars(a));
        idle(200);
        assertEquals(List.of(), bars(a));

        // With an accessibility non-interactive timeout of 5000 ms, the bar shown with 0 stays at
        // 4900 ms and is gone by 5100.
        shadowOf(a.getSystemService(AccessibilityManager.class)).setNonInteractiveUiTimeout(5000);
        a.showSnackbar(0, "D");
        idle(4900);
        assertEquals(List.of("D"), bars(a));
        idle(200);
        assertEquals(List.of(), bars(a));
    }
}
