/*
 * Tests of UpdateChecker against a VendorServer whose /api/version returns latestVersion. Before
 * each test the app's server_url points at that server. The newest version comes from either
 * MainActivity's own check at start or an UpdateChecker built by hand with a label text. shows
 * then searches the window's views for the bar's exact text.
 */
package mysms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.example.smspro.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    VendorServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and the app reads the address from server_url.
        server = new VendorServer().start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** MainActivity's own check at start: the server has 2.2.0, the label says 2.1.0. */
    @Test
    public void newerVersionShowsBar() throws Exception {
        server.setLatestVersion("2.2.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start-up check finishes in the background, so this polls up to 200 times 50 ms,
        // about 10 s, idling the main looper each time.
        for (int i = 0; i < 200 && !shows(activity.getWindow().getDecorView(), "Đã có phiên bản mới 2.2.0"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shows(activity.getWindow().getDecorView(), "Đã có phiên bản mới 2.2.0"));
    }

    /** Parts compare as numbers (2.10 > 2.9) and a missing part is 0 (2.1 = 2.1.0). */
    @Test
    public void comparesDottedNumbers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.setLatestVersion("2.1");
        // run() goes on the test thread with the label text given here. Idling then applies
        // anything posted to the main looper before the check.
        new UpdateChecker("Phiên bản : 2.1.0", activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(activity.getWindow().getDecorView(), "Đã có phiên bản mới 2.1"));
        server.setLatestVersion("2.10.0");
        // 2.10.0 against 2.9.0: 10 is greater than 9 as numbers, so the bar appears even though
        // "10" sorts before "9" as text.
        new UpdateChecker("Phiên bản : 2.9.0", activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.getWindow().getDecorView(), "Đã có phiên bản mới 2.10.0"));
    }

    /**
     * Walks the view tree depth-first and returns true on the first TextView whose whole text
     * equals the given string; partial matches do not count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
