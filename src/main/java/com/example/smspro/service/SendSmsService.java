package com.example.smspro.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;

import app.compat.SubscriptionHelper;
import app.sms.Sms;
import app.sms.SmsDao;
import app.sms.remote.SessionHelper;
import app.ui.handlers.SmsReceiver;

import com.example.smspro.datamodel.SRoom;
import com.hungthinhsoft.mysmspc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import mysms.AppSettings;

/**
 * Foreground service that sends, from the phone's SIMs, the SMS that the server session receives.
 * Each SMS is recorded in sms_table, and its sent result is reported back to the server.
 */
public class SendSmsService extends Service {
    public static final String SENT_ACTION = "com.example.smspro.service.SMS_SENT";
    public static final String DELIVERED_ACTION = "com.example.smspro.service.SMS_DELIVERED";
    public static final String CHANNEL_ID = "send_sms_service";
    public static final int NOTIFICATION_ID = 1;

    /** True while the service runs, false after it is destroyed; null before the first start. */
    public static final MutableLiveData<Boolean> runningState = new MutableLiveData<>();
    /** SMS sent successfully; the history delete resets it. */
    public static int successCount;
    public static volatile SendSmsService instance;
    /** Send requests that no running service has taken yet, in the order received. */
    public static final List<Consumer<SendSmsService>> waiting = new ArrayList<>();

    /** Sends that wait for their sent reports, by row id. Used only on SRoom.executor. */
    public final Map<Integer, SendRecord> pending = new HashMap<>();

    public final BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int rowId = intent.getIntExtra("id", 0);
            int resultCode = getResultCode();
            boolean sent = SENT_ACTION.equals(intent.getAction());
            SRoom.executor.execute(() -> {
                if (sent) {
                    onSent(rowId, resultCode);
                } else {
                    onDelivered(rowId, resultCode);
                }
            });
        }
    };

    /**
     * One SMS on its way: the row, the server's id, and the parts whose sent reports are due.
     */
    public static final class SendRecord {
        public final Sms sms;
        public final Object serverId;
        public int partsLeft;
        public String error;

        public SendRecord(Sms sms, Object serverId) {
            this.sms = sms;
            this.serverId = serverId;
        }
    }

    public static boolean isRunning() {
        return Boolean.TRUE.equals(runningState.getValue());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SendSmsService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopSmsService(Context context) {
        context.stopService(new Intent(context, SendSmsService.class));
    }

    /**
     * A send request from the session. While the service is not running it waits for the next one.
     */
    public static void receive(Object serverId, String phone, String message, int sim) {
        synchronized (waiting) {
            SendSmsService service = instance;
            if (service == null) {
                AppSettings.log(SessionHelper.context, "Dịch vụ chưa chạy, giữ tin " + serverId);
                waiting.add(waiter -> waiter.send(serverId, phone, message, sim));
                return;
            }
            SRoom.executor.execute(() -> service.send(serverId, phone, message, sim));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.serviceRunning))
                .setSmallIcon(R.drawable.ic_start_service_48)
                .setOngoing(true)
                .build());
        IntentFilter filter = new IntentFilter();
        filter.addAction(SENT_ACTION);
        filter.addAction(DELIVERED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(reportReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reportReceiver, filter);
        }
        synchronized (waiting) {
            instance = this;
            waiting.forEach(request -> SRoom.executor.execute(() -> request.accept(this)));
            waiting.clear();
        }
        runningState.setValue(true);
        AppSettings.log(this, "Dịch vụ gửi tin đã chạy");
        SessionHelper.connect(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        unregisterReceiver(reportReceiver);
        runningState.setValue(false);
        AppSettings.log(this, "Dịch vụ gửi tin đã dừng");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Records the SMS with sentStatus 0 and sends it in parts on the requested SIM (index into the
     * active subscriptions). A send that can't start is recorded and reported as failed.
     */
    public final void send(Object serverId, String phone, String message, int sim) {
        Sms sms = new Sms(message, phone);
        sms.sendingTime = Calendar.getInstance().getTimeInMillis();
        sms.sentStatus = 0;
        sms.sim = sim;
        sms.id = (int) SRoom.getInstance(this).getSmsDao().insert(sms);
        SendRecord record = new SendRecord(sms, serverId);
        try {
            List list = SubscriptionHelper.getSubscriptionManager(this).getActiveSubscriptionInfoList();
            sms.subId = ((SubscriptionInfo) list.get(sim)).getSubscriptionId();
            SmsManager manager = Build.VERSION.SDK_INT >= 31
                    ? getSystemService(SmsManager.class).createForSubscriptionId(sms.subId)
                    : SmsManager.getSmsManagerForSubscriptionId(sms.subId);
            ArrayList<String> parts = manager.divideMessage(message);
            record.partsLeft = parts.size();
            pending.put(sms.id, record);
            AppSettings.log(this, "Gửi tin " + serverId + " đến " + phone + " (SIM " + (sim + 1) + ")");
            manager.sendMultipartTextMessage(phone, null, parts, reportIntents(SENT_ACTION, sms.id, parts.size()),
                    reportIntents(DELIVERED_ACTION, sms.id, parts.size()));
        } catch (Exception e) {
            pending.remove(sms.id);
            finish(record, e.toString());
        }
    }

    /**
     * One PendingIntent per part; the row id ties the report to the row.
     */
    public final ArrayList<PendingIntent> reportIntents(String action, int rowId, int count) {
        Intent intent = new Intent(action).setPackage(getPackageName()).putExtra("id", rowId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, rowId, intent, PendingIntent.FLAG_IMMUTABLE);
        ArrayList<PendingIntent> intents = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            intents.add(pendingIntent);
        }
        return intents;
    }

    /**
     * A part's sent report. The SMS is done when every part has reported; one failed part fails it.
     */
    public final void onSent(int rowId, int resultCode) {
        SendRecord record = pending.get(rowId);
        if (record == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            record.error = SmsReceiver.describeError(resultCode);
        }
        if (--record.partsLeft == 0) {
            pending.remove(rowId);
            finish(record, record.error);
        }
    }

    /**
     * Stores the sent result (1 sent, 2 failed with errorInfo), counts a success and reports the
     * result to the server.
     */
    public final void finish(SendRecord record, String error) {
        Sms sms = record.sms;
        sms.sentStatus = error == null ? 1 : 2;
        sms.errorInfo = error;
        SRoom.getInstance(this).getSmsDao().update(sms);
        if (error == null) {
            successCount++;
        }
        AppSettings.log(this, "Tin " + record.serverId + (error == null ? ": đã gửi" : ": lỗi " + error));
        SessionHelper.report(record.serverId, error == null ? "sent" : "failed", error);
    }

    /**
     * A part's delivery report: receivedStatus 1, or 2 once any part is not delivered.
     */
    public final void onDelivered(int rowId, int resultCode) {
        SmsDao dao = SRoom.getInstance(this).getSmsDao();
        Sms sms = dao.findById(rowId);
        if (sms == null) {
            return;
        }
        sms.receivedStatus = resultCode == Activity.RESULT_OK && sms.receivedStatus != 2 ? 1 : 2;
        dao.update(sms);
    }
}
