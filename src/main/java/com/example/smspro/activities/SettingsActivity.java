/*
 * Hosts the settings screen and a helper that asks the system to exempt the app from battery
 * optimization. onCreate places SettingsFragment in the settings container. The fragment loads
 * root_preferences and attaches PreferenceClickListener handlers to the battery and log entries
 * when they exist. It shows the exemption state in the battery entry's summary and refreshes it on
 * every resume. requestIgnoreBatteryOptimizations is static and works with any Activity.
 */
package com.example.smspro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.ui.handlers.PreferenceClickListener;

import com.hungthinhsoft.mysmspc.R;


import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Returns without action for a null activity, below API 23, or when the app is already exempt.
     * Otherwise it tries the direct per-app request first. If that startActivity throws, it tries
     * the general optimization settings list, and if that throws too, the app's details page.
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
                // The package URI names this app, so the request is for it alone.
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
        // On recreation the fragment manager restores the fragment itself, so adding it only on
        // first creation avoids a second copy.
        if (savedInstanceState == null) {
            // Put the settings fragment into its container
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the home-as-up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Settings screen. onCreatePreferences builds the screen and attaches the battery and log click
     * handlers.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        public static final int DEFAULT_VALUE = 0;

        /**
         * Entry keyed battery_optimization_pref, looked up in onCreatePreferences. It stays null
         * when the key or screen is absent, and the summary updates then do nothing.
         */
        public Preference batteryPreference;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // --- PHẦN PIN THÔNG MINH ---
            PreferenceManager batteryManager = getPreferenceManager();
            PreferenceGroup batteryScreen;
            // Each step is null-checked, and a missing manager or screen leaves the field null.
            if (batteryManager != null && (batteryScreen = batteryManager.getPreferenceScreen()) != null) {
                batteryPreference = batteryScreen.findPreference("battery_optimization_pref");
            } else {
                batteryPreference = null;
            }
            if (batteryPreference != null) {
                // The summary is set before the handler is attached, so the screen opens showing
                // the current state.
                updateBatteryPreferenceSummary();
                batteryPreference.setOnPreferenceClickListener(new PreferenceClickListener(this, 0));
            }
            // Nút Xem Log nhanh
            Preference logPref = null;
            PreferenceManager logManager = getPreferenceManager();
            if (logManager != null) {
                PreferenceGroup logScreen = logManager.getPreferenceScreen();
                if (logScreen != null) {
                    logPref = logScreen.findPreference("view_log_pref");
                }
            }
            // The log entry is optional too, and without it no handler is attached.
            if (logPref != null) {
                logPref.setOnPreferenceClickListener(new PreferenceClickListener(this, 1));
            }
            // ---------------------------
        }

        /**
         * Does nothing without the battery preference or when getActivity() is null. Below API 23 it
         * shows a fixed summary.
         */
        public final void updateBatteryPreferenceSummary() {
            if (batteryPreference == null || getActivity() == null) return;
            // isIgnoringBatteryOptimizations exists from API 23. A null PowerManager falls to the
            // restricted summary.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                if (pm != null && pm.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                    batteryPreference.setSummary("✅ Đã cấp quyền: Không hạn chế pin (Ứng dụng chạy ngầm liên tục)");
                } else {
                    batteryPreference.setSummary("⚠️ Đang bị hạn chế pin (Bấm vào đây để cấp quyền 1 chạm)");
                }
            } else {
                batteryPreference.setSummary("Thiết bị không yêu cầu cấu hình tối ưu pin");
            }
        }

        /**
         * The summary is re-checked on every resume, so an exemption granted in system settings shows
         * without rebuilding the screen.
         */
        @Override
        public final void onResume() {
            super.onResume();
            updateBatteryPreferenceSummary();
        }
    }
}
