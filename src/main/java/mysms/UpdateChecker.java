package mysms;

import android.util.Log;

import app.controller.LoginController;

import com.example.smspro.activities.MainActivity;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Asks the server for the latest version and tells the user on the main screen when it is newer
 * than the shown one ("Phiên bản : 2.1.0"). Failures only go to the log.
 */
public final class UpdateChecker implements Runnable {

    public final String shownVersion;
    public final MainActivity activity;

    public UpdateChecker(String shownVersion, MainActivity activity) {
        this.shownVersion = shownVersion;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String current = shownVersion.substring(shownVersion.indexOf(':') + 1).trim();
        Request request = new Request.Builder().url(AppSettings.serverUrl(activity) + "/api/version").build();
        ApiResponse response = ApiResponse.execute(
                LoginController.getInstance(activity).newCall("MainActivity", request));
        if (!response.ok || !(response.data instanceof JSONObject)) {
            Log.d("UpdateChecker", "No version: " + response.code + " " + response.message);
            return;
        }
        String latest = ((JSONObject) response.data).optString("version");
        try {
            if (isNewer(latest, current)) {
                activity.runOnUiThread(() -> activity.showSnackbar(0, "Đã có phiên bản mới " + latest));
            }
        } catch (NumberFormatException e) {
            Log.d("UpdateChecker", "Bad version " + latest + " / " + current);
        }
    }

    /**
     * Compares dotted numbers part by part; a missing part counts as 0, so 2.1 equals 2.1.0.
     */
    public static boolean isNewer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
