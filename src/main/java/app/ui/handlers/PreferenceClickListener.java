/*
 * Routes a settings preference click to one of two static helpers, chosen by the action number
 * fixed at construction; both get the fragment's activity at click time, not when the listener is
 * made.
 */
package app.ui.handlers;

import androidx.preference.Preference;

import com.example.smspro.activities.SettingsActivity;

import mysms.AppSettings;

/**
 * Action 0 asks for the battery optimization exemption. Any other value shows the app's log.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsActivity.SettingsFragment fragment;
    public final int action;

    public PreferenceClickListener(SettingsActivity.SettingsFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (action) {
            case 0: {
                SettingsActivity.requestIgnoreBatteryOptimizations(fragment.getActivity());
            }
            break;
            default: {
                AppSettings.showLog(fragment.getActivity());
            }
            break;
        }
        // Returning true reports the click as handled, whichever action ran.
        return true;
    }
}
