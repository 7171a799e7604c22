package mysms;

import android.app.Activity;
import android.content.Context;
import android.telephony.SubscriptionInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's saved settings (login, the user's stop flag, the server address) and its log file.
 */
public final class AppSettings {
    private static final String LOG_FILE = "log.txt";
    private static final int LOG_LINES = 500;

    private AppSettings() {}

    /**
     * One "subId:displayName:carrier;" entry per SIM, in list order. A null list gives "".
     */
    public static String describeSims(List list) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (Object item : list) {
                SubscriptionInfo info = (SubscriptionInfo) item;
                builder.append(info.getSubscriptionId()).append(':').append(info.getDisplayName())
                        .append(':').append(info.getCarrierName()).append(';');
            }
        }
        return builder.toString();
    }

    /**
     * A login is saved when the login preferences hold a device token.
     */
    public static boolean isConnectEnabled(Context context) {
        String token = context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("device_token", "");
        return token != null && !token.isEmpty();
    }

    public static boolean isServiceStopped(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("service_stopped", false);
    }

    /**
     * True when the user stops the service, false when the user starts it.
     */
    public static void setServiceStopped(Context context, boolean stopped) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("service_stopped", stopped).apply();
    }

    public static String serverUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", "https://vendor.example");
    }

    /**
     * Appends a timestamped line to the log file; only the last LOG_LINES lines are kept.
     */
    public static synchronized void log(Context context, String line) {
        List<String> lines = new ArrayList<>(Arrays.asList(readLog(context).split("\n")));
        lines.remove("");
        lines.add(new SimpleDateFormat("dd/MM HH:mm:ss", Locale.US).format(new Date()) + " " + line);
        if (lines.size() > LOG_LINES) {
            lines = lines.subList(lines.size() - LOG_LINES, lines.size());
        }
        StringBuilder text = new StringBuilder();
        for (String kept : lines) {
            text.append(kept).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), LOG_FILE))) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.d("ABC", e.toString());
        }
    }

    /**
     * The log's text; "" while there is no log file.
     */
    private static synchronized String readLog(Context context) {
        File file = new File(context.getFilesDir(), LOG_FILE);
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return e.toString();
        }
    }

    public static void showLog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Log").setMessage(readLog(activity))
                .setPositiveButton("OK", null).show();
    }
}
