/*
 * Robolectric tests of SettingsActivity's preferences and of MainActivity's delete-list menu. The
 * activity is built in a field initializer, so each test method gets a fresh one. pref looks a
 * preference up by key in the SettingsFragment held at R.id.settings. The battery test flips the
 * PowerManager shadow's exemption and then pauses and resumes the activity. The delete test stores
 * one row through SRoom.executor and waits for MainActivity's view-model list before it uses the
 * menu.
 */
package com.example.smspro.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.sms.Sms;
import com.example.smspro.datamodel.SRoom;
import com.example.smspro.service.SendSmsService;
import com.hungthinhsoft.mysmspc.R;
import java.util.List;
import mysms.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * JUnit creates a new test instance per method, so this setup() runs once per test.
     */
    ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
    SettingsActivity a = c.get();

    Preference pref(String key) {
        return ((SettingsActivity.SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference(key);
    }

    @Test
    public void batteryPreferenceFollowsExemption() {
        // The action bar shows the up arrow; the last check confirms that up leads to
        // MainActivity.
        assertNotEquals(0, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        Preference battery = pref("battery_optimization_pref");
        // Before exemption the summary starts with a warning sign, and a click asks the system to
        // ignore battery optimizations for this package.
        assertTrue(battery.getSummary().toString().startsWith("⚠️"));
        battery.performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + a.getPackageName(), request.getDataString());
        shadowOf(a.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        // The summary changes only after the activity resumes, so pause and resume stand in for
        // coming back from the system screen.
        c.pause().resume();
        assertTrue(battery.getSummary().toString().startsWith("✅"));
        battery.performClick();
        // Once exempt, the click starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), a.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void logPreferenceShowsTheLog() {
        AppSettings.log(a, "dòng một");
        AppSettings.log(a, "dòng hai");
        pref("view_log_pref").performClick();
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // (?s) lets .* cross line breaks, so the dialog must hold both lines in order, each ending
        // in a newline.
        assertTrue(text, text.matches("(?s).*dòng một\n.*dòng hai\n"));
    }

    @Test
    public void deleteListAsksThenEmptiesHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:9").commit();
        SRoom.instance = null;
        // The row is inserted on SRoom.executor, and get() waits for it, so it is stored before
        // MainActivity loads its list.
        SRoom.executor.submit(() -> SRoom.getInstance(app).getSmsDao().insert(new Sms("a", "1"))).get();
        // A non-zero count shows whether a dialog choice resets it.
        SendSmsService.successCount = 3;
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForList(m, 1);
        shadowOf(m).clickMenuItem(R.id.deleteList);
        // button2 is the negative button: cancelling closes the dialog and leaves the count at 3.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, SendSmsService.successCount);
        shadowOf(m).clickMenuItem(R.id.deleteList);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming empties the history and sets successCount to 0.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SendSmsService.successCount);
        waitForList(m, 0);
        assertEquals(0, m.messageAdapter.getItemCount());
        shadowOf(m).clickMenuItem(R.id.deleteList);
        // With the list empty, the menu item opens no new dialog; it shows a snackbar instead.
        assertSame(confirm, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Danh sách trống", ((TextView) m.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    /**
     * Rows arrive asynchronously, so this idles the main looper and polls every 10 ms, up to 500
     * times (about 5 s), before failing with the expected size.
     */
    static void waitForList(MainActivity m, int size) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List l = (List) m.viewModel.messages.getValue();
            if (l != null && l.size() == size) return;
            Thread.sleep(10);
        }
        fail("list never had " + size + " rows");
    }
}
