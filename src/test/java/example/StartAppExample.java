/*
 * A manual run, not a check. It logs in to the server over HTTP and stores the token with the
 * login preferences. It then launches MainActivity as the launcher would and creates the
 * SendSmsService it asked for. Once a connection mode is known and the list has rows, it draws the
 * window into a PNG under target.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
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

/** Launches the app on the server in -Dserver, waits up to 10 s for SMS, saves a screenshot */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.phone(app, 1, 2);
        String url = System.getProperty("server", "http://127.0.0.1:8080");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", url).commit();
        ApiResponse login = ApiResponse.execute(new OkHttpClient().newCall(new Request.Builder().url(url + "/api/login")
                .post(RequestBody.create(null, "{makh:12345,code:'12345@6789'}")).build()));
        app.getSharedPreferences("login", 0).edit().putString("makh", "12345").putString("code", "12345@6789")
                .putString("device_token", login.ok ? ((JSONObject) login.data).getString("Token") : "-").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class)).setup().get();
        // Robolectric only records the start that MainActivity asks for, so the service is created
        // here from that intent.
        Robolectric.buildService(SendSmsService.class, shadowOf(app).getNextStartedService()).create();
        // The loop ends once the session has a connection mode and at least one row is listed.
        for (int i = 0; i < 200 && (SessionHelper.connectionMode.getValue() == null || main.messageAdapter.getItemCount() == 0); i++) {
            Thread.sleep(50);
            MainActivityTest.idle(0);
        }
        // A further 20 rounds of 50 ms let late UI updates land before drawing.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) MainActivityTest.idle(25);
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, and NATIVE graphics mode makes draw produce real
        // pixels for the PNG.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
