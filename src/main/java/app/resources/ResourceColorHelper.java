package app.resources;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

/**
 * Colour and system-service look-ups.
 */
public final class ResourceColorHelper {
    private ResourceColorHelper() {}

    public static int getColor(Resources resources, int id) {
        return resources.getColor(id, null);
    }

    public static Object getConnectivityManager(Context context) {
        return context.getSystemService(ConnectivityManager.class);
    }

    public static Object getSmsManager(Context context) {
        return context.getSystemService(SmsManager.class);
    }
}
