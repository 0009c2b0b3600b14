/*
 * Robolectric tests of the daily usage report that SettingsActivity sends. Each test starts the
 * screen against a local HTTPS report server, waits for the report and then for the report thread
 * to end. It then checks the JSON fields and the preference flags. The server's answer decides
 * whether the day is recorded.
 */
package com.fentedex.faceid.activity;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.fentedex.faceid.stubs.ReportServer;
import com.fentedex.faceid.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;
import java.util.Map;

/** SettingsActivity.onCreate sends one signed usage report a day, over HTTPS. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the report server and its client use the JDK's TLS
public class DailyReportTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PrefsUtils.getAppPreferences(app);

    /** Starts the home screen, returns its well-signed report once its report thread is done. */
    private JSONObject report(ReportServer server) throws Exception {
        // A fixed ANDROID_ID lets the first test compare the aid field exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Taken before the screen starts, to measure how far the simulated clock moves.
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        String json = server.awaitReport(30);
        assertNotNull("no well-signed report", json);
        // The report thread now waits for the answer or handles it: wait until it is done.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread is chosen when a SettingsActivity frame is on its stack. Joining it makes
            // its preference writes visible before the asserts.
            if (Arrays.toString(thread.getValue()).contains(SettingsActivity.class.getName())) {
                thread.getKey().join(10000);
            }
        }
        // A zero wait checks that nothing else arrived once the report thread was done.
        assertNull("a second report", server.awaitReport(0));
        // The first report waits 15 s; Robolectric's SystemClock.sleep only moves its clock on.
        assertTrue(SystemClock.uptimeMillis() - start >= 15000);
        return new JSONObject(json);
    }

    @Test
    public void firstStartSendsOneSignedReportAndAnswerZeroStoresTheDay() throws Exception {
        try (ReportServer server = new ReportServer()) {
            JSONObject json = report(server);
            assertEquals("a1b2c3d4e5f60718", json.getString("aid"));
            assertEquals("", json.getString("sub_ch"));
            assertEquals("", json.getString("gaid"));
            assertFalse(json.getBoolean("ad_tracking"));
            assertEquals("googleplay", json.getString("ch"));
            // 1 because is_new_user has not yet been cleared in this fresh application.
            assertEquals(1, json.getInt("new_user"));
            assertEquals("aid_sig", json.getString("type"));
            assertEquals(50, json.getInt("client"));
            assertEquals(1, json.getInt("ver"));
            assertEquals(Build.MODEL, json.getString("model"));
            // Computed the same way the app does, so the check holds whatever device id this host
            // gives.
            assertEquals(Encoder.encode(DeviceInfo.getImei(app)), json.getString("imei"));
            assertEquals(Build.VERSION.RELEASE, json.getString("osver"));

            // This case covers answer 0, which stores today and clears the new-user flag.
            assertEquals(DensityUtils.getCurrentDay(), prefs.getInt("used_day", 0));
            assertFalse(prefs.getBoolean("is_new_user", true));
        }
    }

    @Test
    public void otherAnswerLeavesUsedDayUnset() throws Exception {
        try (ReportServer server = new ReportServer()) {
            // Any answer other than 0 leaves both flags unwritten, so the read defaults 0 and true
            // come back.
            server.answerWith("1");
            report(server);
            assertEquals(0, prefs.getInt("used_day", 0));
            assertTrue(prefs.getBoolean("is_new_user", true));
        }
    }
}
