package mysms;

import android.content.Context;
import android.content.SharedPreferences;

import app.compat.SubscriptionHelper;

/**
 * The saved login of this device, from the "login" preferences: customer code (makh) and
 * connection code. Both are empty strings before the first login.
 */
public final class DeviceInfo {
    public final String customerCode;
    public final String code;

    /**
     * The saved login does not depend on the SIMs; the helper only ties the call to its screen.
     */
    public DeviceInfo(Context context, SubscriptionHelper subscriptions) {
        SharedPreferences prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        customerCode = prefs.getString("makh", "");
        code = prefs.getString("code", "");
    }
}
