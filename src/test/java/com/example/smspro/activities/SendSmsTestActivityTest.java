/*
 * Robolectric tests of SendSmsTestActivity, the screen that sends one SMS by hand. setUp grants
 * the phone permissions, gives the app two active subscriptions and starts the activity. send
 * fills in the fields, clicks send and waits for subscription 22's SmsManager shadow to receive a
 * multipart send. The tests then fire that send's sent and delivery PendingIntents by hand and
 * check the status label, and also the Sms row that row() reads back from SRoom. The main looper
 * has to be idled after each fired intent, so the activity's handling runs before the check.
 */
package com.example.smspro.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.sms.Sms;
import com.example.smspro.datamodel.SRoom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTestActivityTest {
    SendSmsTestActivity a;

    @Before
    public void setUp() {
        // Resets the static SRoom.instance before each test, so nothing from an earlier test's
        // database object comes back through that field.
        SRoom.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is needed to list subscriptions and SEND_SMS to send, so both are
        // granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        // The list order differs from the SIM numbers in the display names.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(sim(22, "SIM 2"), sim(11, "SIM 1"));
        // setup() runs create, start and resume, so the subscription toast and the spinner are
        // ready when a test begins.
        a = Robolectric.buildActivity(SendSmsTestActivity.class).setup().get();
    }

    /**
     * Builds a SubscriptionInfo with only an id, a display name and a carrier name set.
     */
    static SubscriptionInfo sim(int id, String name) {
        return SubscriptionInfoBuilder.newBuilder().setId(id).setDisplayName(name).setCarrierName("VN").buildSubscriptionInfo();
    }

    // Sends from spinner position 0: subscription 22, whose display name "SIM 2" gives sim 1.
    TextMultipartParams send(String message) throws Exception {
        a.phoneNumberEdit.setText("0901234567");
        a.messageEdit.setText(message);
        a.sendButton.performClick();
        // The send is looked for only on subscription 22's manager, the one behind spinner
        // position 0.
        ShadowSmsManager sim2 = shadowOf(a.getSystemService(SmsManager.class).createForSubscriptionId(22));
        // The send can land after performClick returns, so this polls every 10 ms for up to 500
        // tries, about 5 s.
        for (int i = 0; i < 500 && sim2.getLastSentMultipartTextMessageParams() == null; i++) Thread.sleep(10);
        // Runs the work posted to the main looper, so label and button changes show before the
        // caller checks them.
        idle();
        return sim2.getLastSentMultipartTextMessageParams();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Sms row() throws Exception {
        int id = a.smsReceiver.currentSms.id;
        // Loads the stored row on SRoom.executor and blocks on get(), so the checks see what the
        // DAO wrote, not the in-memory object.
        return SRoom.executor.submit(() -> SRoom.getInstance(a).getSmsDao().findById(id)).get();
    }

    String status() {
        return a.statusText.getText().toString();
    }

    @Test
    public void sendsOnChosenSimAndShowsDelivery() throws Exception {
        // The toast counts the active subscriptions given in setUp.
        assertEquals("2 SIM đang kích hoạt", ShadowToast.getTextOfLatestToast());
        assertEquals(2, a.simSpinner.getCount());
        TextMultipartParams p = send("Xin chào");
        assertEquals("0901234567", p.getDestinationAddress());
        assertEquals("Đang gửi", status());
        assertFalse(a.sendButton.isEnabled());
        Sms row = row();
        // Before any report the row holds the chosen subscription and its sim number, with
        // sentStatus 0.
        assertEquals(22, row.subId);
        assertEquals(1, row.sim);
        assertEquals(0, row.sentStatus);
        // A RESULT_OK sent report moves the label to "Đã gửi". The delivery report then sets both
        // stored statuses to 1.
        p.getSentIntents().get(0).send(a, Activity.RESULT_OK, null);
        idle();
        assertEquals("Đã gửi", status());
        p.getDeliveryIntents().get(0).send(a, Activity.RESULT_OK, null);
        idle();
        assertEquals("Đã gửi thành công", status());
        row = row();
        assertEquals(1, row.sentStatus);
        assertEquals(1, row.receivedStatus);
        a.cancelButton.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void longMessageIsSentOnlyWhenEveryPartIs() throws Exception {
        // The text is 13 characters × 7 = 91 characters and is expected to go out as two parts,
        // each with its own sent and delivery intent.
        TextMultipartParams p = send("Tin nhắn dài ".repeat(7));
        assertEquals(2, p.getSentIntents().size());
        assertEquals(2, p.getDeliveryIntents().size());
        p.getSentIntents().get(0).send(a, Activity.RESULT_OK, null);
        idle();
        // One part reported as sent is not enough: the label stays at sending until every part has
        // reported.
        assertEquals("Đang gửi", status());
        p.getSentIntents().get(1).send(a, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        idle();
        // A failing part puts the result code's name in the label and stores sentStatus 2.
        assertEquals("Gửi bị lỗi (RESULT_ERROR_GENERIC_FAILURE)", status());
        assertEquals(2, row().sentStatus);
    }

    @Test
    public void emptyFieldsAreMarked() {
        // A phone number made only of a space counts as empty and gets the "Nhập" error.
        a.phoneNumberEdit.setText(" ");
        a.sendButton.performClick();
        assertEquals("Nhập", a.phoneNumberEdit.getError().toString());
        a.phoneNumberEdit.setText("0901");
        a.messageEdit.setText("");
        a.sendButton.performClick();
        assertEquals("Nhập", a.messageEdit.getError().toString());
        // Nothing is sent when a field is empty, so the button stays enabled.
        assertTrue(a.sendButton.isEnabled());
    }
}
