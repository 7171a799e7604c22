package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.hungthinhsoft.mysmspc.R;

/**
 * The preferences file that the settings screen writes, and the loading of its default values.
 */
public final class PreferenceNames {
    public String fileName;
    public int fileMode;
    // An open editor of the file; loadDefaults applies it after the defaults are in.
    public SharedPreferences.Editor editor;

    public PreferenceNames(Context context) {
        this.fileName = getDefaultName(context);
    }

    public static String getDefaultName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /**
     * Writes the default value of each preference in root_preferences that has none in the file
     * yet. Values already set stay.
     */
    public final void loadDefaults(Context context) {
        PreferenceManager manager = new PreferenceManager(context);
        manager.setSharedPreferencesName(fileName);
        manager.setSharedPreferencesMode(fileMode);
        manager.inflateFromResource(context, R.xml.root_preferences, null);
        if (editor != null) {
            editor.apply();
        }
    }
}
