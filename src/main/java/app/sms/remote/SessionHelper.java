package app.sms.remote;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.controller.LoginController;
import app.room.DispatchTask;

import com.example.smspro.service.SendSmsService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;

import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import mysms.ApiResponse;
import mysms.AppSettings;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session with the vendor's server, opened with the saved device token: the SignalR hub
 * first, polling over HTTP when the hub can't be had. Send requests go to SendSmsService and its
 * results go back to the server.
 */
public final class SessionHelper {
    /** True while the SignalR hub is connected, false while polling. */
    public static final MutableLiveData<Boolean> connectionMode = new MutableLiveData<>();
    public static final MutableLiveData<String> state = new MutableLiveData<>();
    public static final int POLL_SECONDS = 3;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Polls and reports run one at a time on this thread. */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public static Context context;
    public static String baseUrl;
    public static String token;
    public static HubConnection hub;
    public static ScheduledFuture<?> polling;

    private SessionHelper() {}

    /**
     * Opens the session of the saved login. A session already open for the same server and token
     * is kept, so a second call opens nothing.
     */
    public static synchronized void connect(Context ctx) {
        String saved = ctx.getSharedPreferences("login", Context.MODE_PRIVATE).getString("device_token", "");
        String url = AppSettings.serverUrl(ctx);
        if (saved.isEmpty() || (saved.equals(token) && url.equals(baseUrl))) {
            return;
        }
        startSession(ctx);
    }

    /**
     * Opens a session with the newly saved token; an older session is closed first.
     */
    public static synchronized void startSession(Context ctx) {
        close();
        context = ctx.getApplicationContext();
        baseUrl = AppSettings.serverUrl(ctx);
        token = ctx.getSharedPreferences("login", Context.MODE_PRIVATE).getString("device_token", "");
        state.postValue("connecting");
        AppSettings.log(context, "Kết nối SignalR " + baseUrl);
        HubConnection connection = HubConnectionBuilder.create(baseUrl + "/hubs/sms")
                .withAccessTokenProvider(Single.just(token)).build();
        hub = connection;
        connection.on("SendSms", (JsonObject item) -> SendSmsService.receive(
                idOf(item.get("id")), item.get("phone").getAsString(), item.get("message").getAsString(),
                item.get("sim").getAsInt()), JsonObject.class);
        connection.onClosed(error -> {
            // A hub that drops while it is the session's hub gives way to polling.
            if (hub == connection) {
                startPolling(error);
            }
        });
        // A start that ends once close() or a newer session has begun changes nothing.
        DispatchTask connected = new DispatchTask(0), failed = new DispatchTask(1);
        connection.start().subscribe(() -> {
            synchronized (SessionHelper.class) {
                if (hub == connection) {
                    connected.run();
                }
            }
        }, error -> {
            synchronized (SessionHelper.class) {
                if (hub == connection) {
                    failed.accept(error);
                }
            }
        });
    }

    /**
     * Stops the hub and the polling of the open session.
     */
    public static synchronized void close() {
        if (polling != null) {
            polling.cancel(false);
            polling = null;
        }
        if (hub != null) {
            HubConnection old = hub;
            hub = null;
            old.stop();
        }
        token = null;
        baseUrl = null;
    }

    /**
     * Falls back to polling GET /api/poll every POLL_SECONDS seconds. Started once per session.
     */
    public static synchronized void startPolling(Throwable error) {
        if (polling != null || token == null) {
            return;
        }
        AppSettings.log(context, "Không kết nối được SignalR (" + error + "), chuyển sang Polling");
        connectionMode.postValue(false);
        state.postValue("polling");
        polling = executor.scheduleWithFixedDelay(SessionHelper::poll, 0, POLL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * One poll. While the send service is not running the server keeps its queue. A failed poll is
     * logged and the next one runs as planned (an exception would end the schedule).
     */
    private static void poll() {
        if (!SendSmsService.isRunning()) {
            return;
        }
        try {
            Request request = new Request.Builder().url(baseUrl + "/api/poll")
                    .header("Authorization", "Bearer " + token).build();
            ApiResponse response = ApiResponse.execute(LoginController.getInstance(context).client().newCall(request));
            if (!response.ok || !(response.data instanceof JSONArray)) {
                AppSettings.log(context, "Polling lỗi " + response.code + ": " + response.message);
                return;
            }
            JSONArray items = (JSONArray) response.data;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                SendSmsService.receive(item.get("id"), item.getString("phone"), item.getString("message"),
                        item.getInt("sim"));
            }
        } catch (Exception e) {
            AppSettings.log(context, "Polling lỗi: " + e);
        }
    }

    /**
     * Reports a send result ("sent" or "failed" with the error): through the hub while it is
     * connected, else POST /api/report.
     */
    public static void report(Object id, String status, String error) {
        HubConnection connection = hub;
        if (connection != null && connection.getConnectionState() == HubConnectionState.CONNECTED) {
            connection.invoke("Report", id, status, error).subscribe(
                    () -> AppSettings.log(context, "Báo cáo " + id + ": " + status),
                    e -> AppSettings.log(context, "Báo cáo " + id + " lỗi: " + e));
            return;
        }
        String url = baseUrl;
        String auth = "Bearer " + token;
        executor.execute(() -> {
            JSONObject body = new JSONObject();
            try {
                body.put("id", id).put("status", status).put("error", error == null ? JSONObject.NULL : error);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            Request request = new Request.Builder().url(url + "/api/report").header("Authorization", auth)
                    .post(RequestBody.create(JSON, body.toString())).build();
            ApiResponse response = ApiResponse.execute(LoginController.getInstance(context).client().newCall(request));
            AppSettings.log(context, "Báo cáo " + id + ": " + response.code + " " + response.message);
        });
    }

    /**
     * The hub's id as it came: a number or a string.
     */
    private static Object idOf(JsonElement id) {
        return id.getAsJsonPrimitive().isNumber() ? (Object) id.getAsLong() : id.getAsString();
    }
}
