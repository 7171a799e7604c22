/*
 * Drives LoginActivity under Robolectric against a local VendorServer: saved and scanned
 * connection codes, form validation, scanner outcomes and cancelling. A click starts the login
 * call, and awaitLogin polls while the status text still shows WAIT, idling the main looper so the
 * outcome can be shown. The scanner is answered by feeding a result Intent back to the request the
 * scan button started. tearDown closes SessionHelper and drains the main looper before stopping
 * the server, so each test begins without an open session.
 */
package com.example.smspro.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import app.controller.LoginController;
import app.sms.remote.SessionHelper;

import com.hungthinhsoft.mysmspc.R;

import okhttp3.Call;
import okhttp3.Request;

import android.content.ComponentName;
import com.journeyapps.barcodescanner.CaptureActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Status text shown while a login call is in flight.
     */
    static final String WAIT = "Đang kết nối ...";
    VendorServer server;
    LoginActivity a;

    @Before
    public void setUp() throws Exception {
        server = new VendorServer().start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        SessionHelper.close();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    void open() {
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    String error() {
        return a.errorText.getText().toString();
    }

    String awaitLogin() throws Exception {
        // At most 200 rounds of 50 ms, about ten seconds; the text is returned either way, so a
        // timeout surfaces as a failed equality.
        for (int i = 0; i < 200 && error().equals(WAIT); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return error();
    }

    /** The scanner's launch answered with the scanned text. */
    void scan(String text) {
        a.findViewById(R.id.btnScanQR).performClick();
        // Answers the intent the scan button started for a result with RESULT_OK and a SCAN_RESULT
        // extra.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /** The saved login fills the form and connects, saving the server's token; the guide opens. */
    @Test
    public void savedLoginConnects() throws Exception {
        // The login preferences hold the customer code under makh and the connection code under
        // code; the screen fills its form from them when opened.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("makh", "12345").putString("code", "12345@6789").commit();
        open();
        assertEquals("12345@6789", a.codeInput.getText().toString());
        a.loginButton.performClick();
        // While the call runs, the login button is disabled and the cancel button is visible.
        assertFalse(a.loginButton.isEnabled());
        assertEquals(View.VISIBLE, a.cancelButton.getVisibility());
        assertEquals("Kết nối thành công", awaitLogin());
        // A non-empty device_token shows the server's token was stored.
        assertFalse(a.getSharedPreferences("login", 0).getString("device_token", "").isEmpty());
        ViewGroup form = (ViewGroup) a.codeInput.getParent();
        // The guide link is the last child of the layout that holds the code field.
        form.getChildAt(form.getChildCount() - 1).performClick();
        assertEquals("https://vendor.example/guide.html", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** A scanned code behind "mysmspc:" (any case, spaces) fills both fields and connects. */
    @Test
    public void scannedCodeConnects() throws Exception {
        open();
        // Prefix case and surrounding spaces are ignored; the customer code is taken from the part
        // before @.
        scan(" MySmsPc: 12345@6789 ");
        assertEquals("12345", a.customerCodeInput.getText().toString());
        assertEquals("Kết nối thành công", awaitLogin());
    }

    /** Another QR shows the QR error in red; a bare code fills the form, sent only while "Kết nối"
     * is enabled; a scanner that can't start is shown. */
    @Test
    public void scanBranches() {
        open();
        // Only two digits follow @, so the scan is refused, the error shows in red and the code
        // field stays empty.
        scan("mysmspc:12345@67");
        String bad = error();
        assertEquals("Mã QR không phải mã kết nối của SMS Pro", bad);
        assertEquals(a.getColor(android.R.color.holo_red_dark), a.errorText.getCurrentTextColor());
        assertEquals("", a.codeInput.getText().toString());
        a.loginButton.setEnabled(false);
        // With the button disabled, the code is filled but not sent, so the earlier error text
        // stays.
        scan("12345@6789");
        assertEquals("12345@6789", a.codeInput.getText().toString());
        assertEquals(bad, error());
        shadowOf(a.getPackageManager()).removeActivity(new ComponentName(a, CaptureActivity.class));
        // Removing the capture activity and turning on activity checks makes starting the scanner
        // fail, which the screen reports.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.btnScanQR).performClick();
        assertEquals("Không mở được camera để quét QR", error());
    }

    /** Focus fills "makh@"; empty fields, a malformed code and another customer's code are refused. */
    @Test
    public void validation() {
        open();
        // With both fields empty, the customer code field is the one flagged.
        a.loginButton.performClick();
        assertEquals("Nhập", a.customerCodeInput.getError());
        a.customerCodeInput.setText("12345");
        // Focusing the code field pre-fills it with the customer code and @.
        a.codeInput.requestFocus();
        assertEquals("12345@", a.codeInput.getText().toString());
        a.codeInput.setText("");
        a.loginButton.performClick();
        assertEquals("Nhập", a.codeInput.getError());
        // Three digits after @ fail the format; a code for customer 1234 passes the format but
        // does not match 12345.
        a.codeInput.setText("12345@678");
        a.loginButton.performClick();
        assertEquals("Định dạng MãKH@1234", a.codeInput.getError());
        a.codeInput.setText("1234@5678");
        a.loginButton.performClick();
        assertEquals("Không khớp", a.codeInput.getError());
        // After each refusal the button stays enabled.
        assertTrue(a.loginButton.isEnabled());
    }

    /** Cancel cancels the screen's calls and closes it. */
    @Test
    public void cancelStopsCallsAndCloses() throws Exception {
        open();
        LoginController controller = LoginController.getInstance(a);
        // The call is tagged with the screen's name, so cancelling the screen can find it.
        Call call = controller.newCall("LoginActivity", new Request.Builder().url(server.baseUrl()).build());
        a.cancelButton.performClick();
        // Waiting on an empty task on the controller's executor lets cancel work queued there
        // earlier finish before the checks.
        controller.executor.submit(() -> {}).get();
        assertTrue(call.isCanceled());
        assertTrue(a.isFinishing());
    }
}
