package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.view.View;
import androidx.preference.PreferenceManager;
import app.sms.remote.SessionHelper;
import com.example.smspro.activities.*;
import com.example.smspro.service.SendSmsService;
import java.io.FileOutputStream;
import mysms.ApiResponse;
import okhttp3.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does, against the server in -Dserver, and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.phone(app, 1, 2);
        String server = System.getProperty("server", "http://127.0.0.1:8080");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server).commit();
        ApiResponse login = ApiResponse.execute(new OkHttpClient().newCall(new Request.Builder().url(server + "/api/login")
                .post(RequestBody.create(null, "{\"makh\":\"12345\",\"code\":\"12345@6789\"}")).build()));
        app.getSharedPreferences("login", 0).edit().putString("makh", "12345").putString("code", "12345@6789")
                .putString("device_token", login.ok ? ((JSONObject) login.data).getString("Token") : "-").commit();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) Robolectric.buildService(SendSmsService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 100 && SessionHelper.connectionMode.getValue() == null; i++) {
            Thread.sleep(50);
            MainActivityTest.idle(0);
        }
        MainActivityTest.idle(500);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
