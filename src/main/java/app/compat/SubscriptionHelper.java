package app.compat;

import android.content.Context;
import android.telephony.SubscriptionManager;

import app.sms.SmsListSource;

/**
 * Reaches the phone's subscriptions. An instance ties a screen to the list source of the main
 * screen.
 */
public final class SubscriptionHelper {
    public final Context context;
    public final SmsListSource source;

    public SubscriptionHelper(Context context, SmsListSource source) {
        this.context = context;
        this.source = source;
    }

    public static SubscriptionManager getSubscriptionManager(Context context) {
        return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }
}
