package com.example.smspro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.widget.n3;
import androidx.fragment.app.a_2;
import androidx.fragment.app.u_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.ui.handlers.PreferenceClickListener;

import com.hungthinhsoft.mysmspc.R;

import e.l0_2;
import e.q_2;

import s0.a0_2;
import s0.s_2;

public class SettingsActivity extends q_2 {

    /**
     * Asks the user to exempt this app from battery optimizations. It does nothing for a null
     * activity, below API 23, or when the app is already exempt. It tries three screens in order:
     * the direct request, the general optimization list, then the app details screen.
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        if (activity == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (pm != null && pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                return;
            }
            try {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } catch (Exception e) {
                try {
                    activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                } catch (Exception ex) {
                    // fallback: mở thông tin app để người dùng tự cấu hình
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            // Put the settings fragment into its container
            androidx.fragment.app.l0_2 manager = ((u_2) q.i).N;
            a_2 t = new a_2(manager);
            t.e(R.id.settings, new SettingsFragment(), null, 2);
            t.d(false);
        }
        l0_2 actionBar = m();
        if (actionBar != null) {
            // Show the home-as-up button
            n3 toolbar = (n3) actionBar.E;
            int options = toolbar.b;
            actionBar.H = true;
            toolbar.a(options & ~4 | 4);
        }
    }

    /**
     * Settings screen. P builds the preference hierarchy and attaches the battery and log click
     * handlers.
     */
    public static class SettingsFragment extends s_2 {

        public static final int DEFAULT_VALUE = 0;

        public Preference batteryPreference;

        @Override
        public final void P(String rootKey) {
            a0_2 manager = this.c0;
            // The preference manager exists only after super.onCreate, so calling earlier fails
            // here.
            if (manager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            // Create the preference screen, optionally rooted at rootKey, and attach it
            PreferenceScreen screen = manager.e(J());
            Preference root = screen;
            // With a rootKey, the screen under that key becomes the root. A key that resolves to
            // anything other than a PreferenceScreen is rejected.
            if (rootKey != null) {
                root = screen.x(rootKey);
                if (!(root instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey
                            + " is not a PreferenceScreen");
                }
            }
            PreferenceScreen newScreen = (PreferenceScreen) root;
            a0_2 currentManager = this.c0;
            PreferenceGroup oldScreen = currentManager.h;
            boolean changed;
            // The screens are swapped only when they differ. changed is true only then, so setting
            // the same screen again triggers nothing.
            if (newScreen != oldScreen) {
                if (oldScreen != null) {
                    oldScreen.m();
                }
                currentManager.h = newScreen;
                changed = true;
            } else {
                changed = false;
            }
            if (changed && newScreen != null) {
                e0 = true;
                if (f0) {
                    Handler handler = this.h0;
                    // The hasMessages check keeps at most one message 1 queued, however often this
                    // runs before it is handled.
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }

            // --- PHẦN PIN THÔNG MINH ---
            a0_2 batteryManager = this.c0;
            PreferenceGroup batteryScreen;
            // The lookup uses the screen just installed. A missing key leaves batteryPreference
            // null, and no handler is attached.
            if (batteryManager != null && (batteryScreen = batteryManager.h) != null) {
                batteryPreference = batteryScreen.x("battery_optimization_pref");
            } else {
                batteryPreference = null;
            }
            if (batteryPreference != null) {
                updateBatteryPreferenceSummary();
                batteryPreference.l = new PreferenceClickListener(this, 0);
            }
            // Nút Xem Log nhanh
            Preference logPref = null;
            a0_2 logManager = this.c0;
            if (logManager != null) {
                PreferenceGroup logScreen = logManager.h;
                if (logScreen != null) {
                    logPref = logScreen.x("view_log_pref");
                }
            }
            if (logPref != null) {
                logPref.l = new PreferenceClickListener(this, 1);
            }
            // ---------------------------
        }

        /**
         * Does nothing without the battery preference or when j() returns null. Below API 23 it
         * shows a fixed summary.
         */
        public final void updateBatteryPreferenceSummary() {
            if (batteryPreference == null || j() == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) j().getSystemService(Context.POWER_SERVICE);
                if (pm != null && pm.isIgnoringBatteryOptimizations(j().getPackageName())) {
                    batteryPreference.u("✅ Đã cấp quyền: Không hạn chế pin (Ứng dụng chạy ngầm liên tục)");
                } else {
                    batteryPreference.u("⚠️ Đang bị hạn chế pin (Bấm vào đây để cấp quyền 1 chạm)");
                }
            } else {
                batteryPreference.u("Thiết bị không yêu cầu cấu hình tối ưu pin");
            }
        }

        /**
         * The summary is re-checked on every y(), so an exemption granted in system settings shows
         * without rebuilding the screen.
         */
        @Override
        public final void y() {
            J = true;
            updateBatteryPreferenceSummary();
        }
    }
}
