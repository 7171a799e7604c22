/*
 * Tests the login call path against a local VendorServer on a free port: a wrong connection code
 * must show the server's own message, and ApiResponse.execute must tell apart a failed connection,
 * a refused request and an unknown path. Each test stores the server's base URL under server_url
 * first so the app calls it.
 */
package app.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.example.smspro.activities.LoginActivity;

import java.net.ServerSocket;

import mysms.ApiResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRunnableTest {
    VendorServer server;

    @Before
    public void startServer() throws Exception {
        server = new VendorServer().start(0);
        // commit rather than apply writes the value at once, before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A code the server does not know: its message shows and login can be tried again. */
    @Test
    public void wrongCodeShowsServerMessage() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.customerCodeInput.setText("12345");
        activity.codeInput.setText("12345@0000");
        activity.loginButton.performClick();
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper so the result
        // can re-enable the button.
        for (int i = 0; i < 200 && !activity.loginButton.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sai mã kết nối", activity.errorText.getText().toString());
    }

    /** No connection is code -1; a refused call keeps the server's message, else "HTTP <code>". */
    @Test
    public void apiResponseFailures() throws Exception {
        OkHttpClient client = new OkHttpClient();
        int port;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
        // the call cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApiResponse none = ApiResponse.execute(client.newCall(
                new Request.Builder().url("http://127.0.0.1:" + port + "/api/version").build()));
        assertFalse(none.ok);
        assertEquals(-1, none.code);
        // /api/poll without a session is answered with 401, and the message from its body is kept.
        ApiResponse denied = ApiResponse.execute(client.newCall(
                new Request.Builder().url(server.baseUrl() + "/api/poll").build()));
        assertFalse(denied.ok);
        assertEquals(401, denied.code);
        assertEquals("Chưa đăng nhập", denied.message);
        ApiResponse missing = ApiResponse.execute(client.newCall(
                new Request.Builder().url(server.baseUrl() + "/none").build()));
        // An unknown path falls back to HTTP followed by the status code.
        assertEquals("HTTP 404", missing.message);
    }
}
