package app.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs the screens' network calls. Each call is filed under the screen that made it, so that the
 * screen's events can cancel them. Events and start tasks run one at a time on the executor.
 */
public final class LoginController {
    public static LoginController instance;

    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Map<String, List<Call>> calls = new HashMap<>();
    public OkHttpClient client;

    public LoginController(Context context) {
        this.context = context;
    }

    public static synchronized LoginController getInstance(Context context) {
        if (instance == null) {
            instance = new LoginController(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /**
     * A call of the given screen, kept until the screen's calls are cancelled.
     */
    public synchronized Call newCall(String screen, Request request) {
        Call call = client().newCall(request);
        calls.computeIfAbsent(screen, key -> new ArrayList<>()).add(call);
        return call;
    }

    /**
     * Cancels every call that the screen has made.
     */
    public synchronized void cancel(String screen) {
        List<Call> list = calls.remove(screen);
        if (list != null) {
            for (Call call : list) {
                call.cancel();
            }
        }
    }
}
