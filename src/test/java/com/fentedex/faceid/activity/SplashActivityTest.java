/*
 * Robolectric tests of where SplashActivity sends the user. A new user always goes to
 * GuideActivity; a returning user goes to SettingsActivity only when both the overlay and the
 * camera permission are held. A "from" extra is passed on to the next screen, or, when it holds a
 * class name, picks that screen. Routing is set off either by handleMessage with 999 or by a click
 * on skip, and it finishes the splash and clears "is_new_user".
 */
package com.fentedex.faceid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;

import com.fentedex.faceid.R;
import com.fentedex.faceid.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The splash routes a new or returning user to the right screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity start(Intent intent) {
        // Only sets up the activity, so its progress has not been driven; route or skip decide the
        // move.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Hands the splash the end-of-progress message and returns the screen it opened. */
    private Intent route(Intent intent) {
        SplashActivity splash = start(intent);
        splash.handleMessage(Message.obtain(null, 999));
        // Every routed test also checks that the splash closed itself.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * The three conditions that together send a returning user to SettingsActivity.
     */
    private void returningUserWithPermissions() {
        PrefsUtils.getAppPreferences(app).edit().putBoolean("is_new_user", false).commit();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void launcherIntentRunsProgressThenOpensGuideForNewUser() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving the launcher intent against the manifest proves the splash is the app's entry
        // point.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        // Made explicit so buildActivity starts the resolved class.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        SplashActivity splash = start(launcher);
        // Polls in real time: it sleeps 100 ms, then runs what the main looper holds, until the
        // splash finishes or 40 s have passed.
        long deadline = System.currentTimeMillis() + 40_000;
        while (!splash.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("splash never moved on", splash.isFinishing());
        // The bar reaches 100 before the splash moves on.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.loading_progress_bar)).getProgress());
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Routing marks the user as no longer new.
        assertFalse(PrefsUtils.getAppPreferences(app).getBoolean("is_new_user", true));
    }

    @Test
    public void returningUserGoesToSettingsOnlyWithOverlayAndCamera() {
        PrefsUtils.getAppPreferences(app).edit().putBoolean("is_new_user", false).commit();
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay permission alone still leads to the guide.
        assertEquals(GuideActivity.class.getName(), route(new Intent()).getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Adding the camera permission sends the same returning user to settings.
        assertEquals(SettingsActivity.class.getName(), route(new Intent()).getComponent().getClassName());
    }

    @Test
    public void fromScreenLockKeepsTheChoiceWithClearTopAndExtra() {
        Intent guide = route(new Intent().putExtra("from", "screen_lock"));
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("screen_lock", guide.getStringExtra("from"));
        // CLEAR_TOP is set on this route to GuideActivity.
        assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        returningUserWithPermissions();
        Intent settings = route(new Intent().putExtra("from", "screen_lock"));
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("screen_lock", settings.getStringExtra("from"));
        // The settings route from the screen lock carries the same extra and flag.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void fromClassNameOpensThatClass() {
        // A "from" value holding a class name opens that class, overriding the usual choice.
        Intent next = route(new Intent().putExtra("from", GuidanceActivity.class.getName()));
        assertEquals(GuidanceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void skipOpensNextScreenAtOnce() {
        SplashActivity splash = start(new Intent());
        // Skip routes at once, without waiting for the end-of-progress message.
        splash.findViewById(R.id.skip_layout).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Skip clears the new-user flag just as the normal route does.
        assertFalse(PrefsUtils.getAppPreferences(app).getBoolean("is_new_user", true));

        returningUserWithPermissions();
        splash = start(new Intent());
        splash.findViewById(R.id.skip_layout).performClick();
        // Skip follows the same rule: with both permissions, a returning user lands in settings.
        assertEquals(SettingsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
