/*
 * End-to-end Robolectric tests of SendSmsService together with MainActivity, against a
 * VendorServer on a free local port. setUp resets the static state that the service and
 * SessionHelper keep. It then stores a login whose token the server knows, grants the permissions,
 * gives two SIMs, reports a validated internet connection and marks the app battery-exempt. A test
 * starts MainActivity and creates the service it asked for through startedService. It queues SMS
 * on the server, fires the sent PendingIntent by hand, then waits for the row in the list and the
 * report on the server. Sessions and sends run on other threads, so every check goes through
 * waitFor, which idles the main looper between sleeps.
 */
package com.example.smspro.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.sms.Sms;
import app.sms.remote.SessionHelper;

import com.example.smspro.activities.MainActivity;
import com.hungthinhsoft.mysmspc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mysms.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import com.example.smspro.datamodel.SRoom;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class SendSmsServiceTest {
    Application app;
    VendorServer server;
    final List<ServiceController<SendSmsService>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own database and session, whatever earlier tests left open.
        SRoom.instance = null;
        // Closes any session left open and clears the mode, so a test's mode check cannot see the
        // previous test's value.
        SessionHelper.close();
        SessionHelper.connectionMode.setValue(null);
        // Port 0 picks a free port. Mapping "tok" to makh 12345 lets authorized() accept the
        // device_token stored below without a login call.
        server = new VendorServer().start(0);
        server.tokens.put("tok", "12345");
        // These statics outlive a test, so they are reset here.
        SendSmsService.successCount = 0;
        SendSmsService.waiting.clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.baseUrl()).commit();
        app.getSharedPreferences("login", 0).edit().putString("makh", "12345").putString("code", "12345@6789")
                .putString("device_token", "tok").commit();
        shadowOf(app).grantPermissions("android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission.WAKE_LOCK",
                "android.permission.FOREGROUND_SERVICE", "android.permission.POST_NOTIFICATIONS");
        // Subscription 1 is in slot 0 and subscription 2 in slot 1. In the tests, sim 0 from the
        // server is sent on subscription 1 and sim 1 on subscription 2.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("SIM 1").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("SIM 2").buildSubscriptionInfo());
        // The active network gets the internet and validated capabilities, so the app sees a
        // working connection.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Exempt by default; the last test turns it off.
        exempt(true);
    }

    @After
    public void tearDown() {
        for (ServiceController<SendSmsService> service : services) {
            // Only the controller whose service is still SendSmsService.instance is destroyed. The
            // stop-and-start test destroys its first service itself and then creates another.
            if (SendSmsService.instance == service.get()) service.destroy();
        }
        SessionHelper.close();
        // Runs what the session close posted to the main looper before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    void exempt(boolean exempt) {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), exempt);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 300 times 50 ms, about 15 s. The final assert evaluates the condition once
        // more, so a timeout fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The service that the app asked to start, created as the system would. */
    ServiceController<SendSmsService> startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Clearing the recorded starts means the next call sees only later starts.
        shadowOf(app).clearStartedServices();
        // Robolectric only records startService, so the service is built from that intent and
        // created here, as the system would.
        ServiceController<SendSmsService> service = Robolectric.buildService(SendSmsService.class, intent).create();
        services.add(service);
        return service;
    }

    /** What reached the SIM's SmsManager for this phone (the manager may keep an earlier test's send). */
    static TextMultipartParams sentOn(SendSmsService service, int subId, String phone) throws InterruptedException {
        SmsManager manager = service.getSystemService(SmsManager.class).createForSubscriptionId(subId);
        // Waits until the last send on this subscription goes to this phone, not merely until a
        // send exists.
        waitFor(() -> shadowOf(manager).getLastSentMultipartTextMessageParams() != null
                && phone.equals(shadowOf(manager).getLastSentMultipartTextMessageParams().getDestinationAddress()));
        return shadowOf(manager).getLastSentMultipartTextMessageParams();
    }

    /** The newest row that the main list shows, once its sent report is stored. */
    static Sms shownRow(ActivityController<MainActivity> main, String message) throws InterruptedException {
        // Item 0 is the newest row. It counts as shown only once sentStatus is above 0, that is,
        // after the sent report is stored.
        BooleanSupplier shown = () -> {
            List items = main.get().messageAdapter.items;
            return items != null && !items.isEmpty() && ((Sms) items.get(0)).message.equals(message)
                    && ((Sms) items.get(0)).sentStatus > 0;
        };
        waitFor(shown);
        return (Sms) main.get().messageAdapter.items.get(0);
    }

    static String text(ActivityController<MainActivity> main, int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    @Test
    public void hubSessionKeepsSmsQueuedBeforeTheServiceAndSendsItOnTheRequestedSim() throws Exception {
        // No hub connection exists yet, so the SMS waits in pending. Its sim 1 should go out on
        // subscription 2.
        int id = server.queueSms("0901234567", "Xin chao", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The hub hands the SMS over before the service that MainActivity starts is created.
        waitFor(() -> !SendSmsService.waiting.isEmpty());
        SendSmsService service = startedService().get();
        TextMultipartParams sent = sentOn(service, 2, "0901234567");
        assertEquals("Chế độ: SignalR", text(main, R.id.tvConnectionMode));
        // RESULT_OK marks the row sent, counts one success and makes the app report "sent" with
        // the server's id.
        sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        Sms row = shownRow(main, "Xin chao");
        assertEquals(1, row.sentStatus);
        assertEquals(2, row.subId);
        // The status label starts with the chosen SIM's display name.
        assertTrue(text(main, R.id.tvSmsStatus).startsWith("SIM 2 - "));
        assertEquals(1, SendSmsService.successCount);
        waitFor(() -> server.reports().size() == 1);
        assertEquals(id, server.reports().get(0).id);
        assertEquals("sent", server.reports().get(0).status);
        // The log that the menu shows has the lines that the send wrote.
        shadowOf(main.get()).clickMenuItem(R.id.viewLogMenu);
        TextView log = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The send writes "Tin <id>: đã gửi" to the log that the menu dialog shows.
        assertTrue(log.getText().toString().contains("Tin " + id + ": đã gửi"));
    }

    @Test
    public void pollingSessionStillSendsAndReportsAFailedSend() throws Exception {
        // With the hub off, negotiate answers 404 and the session polls instead. connectionMode
        // FALSE goes with the "Polling" label.
        server.setHubEnabled(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SendSmsService service = startedService().get();
        waitFor(() -> Boolean.FALSE.equals(SessionHelper.connectionMode.getValue()));
        assertEquals("Chế độ: Polling", text(main, R.id.tvConnectionMode));

        // Queued after the polling session started. dispatch does nothing with the hub off, so
        // /api/poll hands it out, and its sim 0 should go out on subscription 1.
        server.queueSms("0907654321", "Loi", 0);
        TextMultipartParams sent = sentOn(service, 1, "0907654321");
        // A generic failure stores sentStatus 2 with error details, counts no success and reports
        // "failed".
        sent.getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        Sms row = shownRow(main, "Loi");
        assertEquals(2, row.sentStatus);
        assertNotNull(row.errorInfo);
        assertEquals(0, SendSmsService.successCount);
        waitFor(() -> server.reports().size() == 1);
        assertEquals("failed", server.reports().get(0).status);
    }

    @Test
    public void buttonStopsAndStartsTheService() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<SendSmsService> service = startedService();
        // Lets the activity take in the running service before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.btnServiceStartStop).performClick();
        assertTrue(AppSettings.isServiceStopped(app));
        // Robolectric records the stop without destroying the service, so the test destroys it
        // itself before checking the label.
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.serviceStopped), text(main, R.id.tvServiceStatus));

        // A second click clears the stopped flag and asks for a start again; startedService
        // asserts that intent exists.
        main.get().findViewById(R.id.btnServiceStartStop).performClick();
        assertFalse(AppSettings.isServiceStopped(app));
        startedService();
    }

    @Test
    public void serviceIsNotStartedWhenStoppedByUserNotExemptOrNotConnected() throws Exception {
        AppSettings.setServiceStopped(app, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // While the user has stopped the service, neither creation nor resume starts it.
        main.pause().resume();
        assertNull(shadowOf(app).getNextStartedService());

        exempt(false);
        main.get().findViewById(R.id.btnServiceStartStop).performClick();
        // Without battery exemption the click opens the system's exemption request instead of
        // starting the service.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // Exemption is still off here, yet with the login cleared the click brings up the
        // not-connected dialog.
        app.getSharedPreferences("login", 0).edit().clear().commit();
        main.get().findViewById(R.id.btnServiceStartStop).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("Chưa kết nối đến phần mềm", title.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
