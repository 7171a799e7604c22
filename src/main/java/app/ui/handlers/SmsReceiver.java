package app.ui.handlers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import app.sms.ScanResultTask;
import app.sms.Sms;
import app.sms.SmsListSource;

import com.example.smspro.activities.SendSmsTestActivity;
import com.example.smspro.datamodel.SRoom;

import java.util.ArrayList;

/**
 * Gets the sent and delivery reports of the test SMS, one per part. Each report updates the stored
 * row and is posted to the screen's messageHistory.
 */
public final class SmsReceiver extends BroadcastReceiver {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PART = "part";

    public final SendSmsTestActivity context;
    public Sms currentSms;
    public int partCount;
    // Parts reported OK so far; the status turns 1 only when every part has been.
    public int sentParts;
    public int deliveredParts;

    public SmsReceiver(SendSmsTestActivity context) {
        this.context = context;
    }

    /**
     * One broadcast PendingIntent per part, explicit to this app, carrying the row id and the part
     * index. Request codes differ by row and part, so no intent replaces another.
     */
    public final ArrayList<PendingIntent> createPendingIntents(int id, String action) {
        ArrayList<PendingIntent> intents = new ArrayList<>();
        for (int i = 0; i < partCount; i++) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_ID, id);
            intent.putExtra(EXTRA_PART, i);
            intents.add(PendingIntent.getBroadcast(context, id * 256 + i, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        return intents;
    }

    @Override
    public final void onReceive(Context c, Intent intent) {
        Sms sms = currentSms;
        // Reports of another row (an earlier screen's SMS) are not this screen's.
        if (sms == null || intent.getIntExtra(EXTRA_ID, -1) != sms.id) return;
        int result = getResultCode();
        if ("com.example.mysmspc.MESSAGE_SENT_ACTION".equals(intent.getAction())) {
            if (result == Activity.RESULT_OK) {
                if (++sentParts == partCount) {
                    sms.sentStatus = 1;
                }
            } else {
                sms.sentStatus = 2;
                sms.errorInfo = describeError(result);
            }
        } else {
            if (result == Activity.RESULT_OK) {
                if (++deliveredParts == partCount) {
                    sms.receivedStatus = 1;
                }
            } else {
                sms.receivedStatus = 2;
                sms.errorInfo = describeError(result);
            }
        }
        SRoom.executor.execute(new ScanResultTask(0, new SmsListSource(context.getApplication()), sms));
        context.messageHistory.postValue(sms);
    }

    public static String describeError(int result) {
        switch (result) {
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                return "RESULT_ERROR_GENERIC_FAILURE";
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                return "RESULT_ERROR_RADIO_OFF";
            case SmsManager.RESULT_ERROR_NULL_PDU:
                return "RESULT_ERROR_NULL_PDU";
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                return "RESULT_ERROR_NO_SERVICE";
            default:
                return "lỗi " + result;
        }
    }
}
