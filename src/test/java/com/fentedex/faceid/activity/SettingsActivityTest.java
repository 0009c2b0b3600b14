/*
 * Robolectric tests for SettingsActivity and QuitGuideActivity, covering the face ID switch, the
 * dialogs shown at start, back handling, the rating dialog and the quit guide. Tests set state
 * through the app preferences, mainly "setting_face_id_switch" and "register_face_over", before
 * calling start, and then read the results back from those preferences and from the started
 * intents. CompanionServices is bound before the activity acts, and its calls list collects, as
 * strings, the calls made to the companion apps. Writing today into "used_day" before each test
 * keeps the daily report from running.
 */
package com.fentedex.faceid.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fentedex.faceid.R;
import com.fentedex.faceid.data.FaceDataManager;
import com.fentedex.faceid.stubs.CompanionServices;
import com.fentedex.faceid.util.*;
import com.fentedex.faceid.view.dialog.GuideDownloadDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from PrefsUtils, so it is the same preferences file the activity reads.
     */
    private final SharedPreferences prefs = PrefsUtils.getAppPreferences(app);

    @Before // no report thread here: DailyReportTest covers it
    public void reportAlreadySentToday() {
        prefs.edit().putInt("used_day", DensityUtils.getCurrentDay()).commit();
    }

    private SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the dialogs and other work that the activity posted while it was being created.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertLocksOff(CompanionServices companions) {
        // Exactly two calls, both turning a lock off; containsAll accepts them in either order.
        assertEquals(2, companions.calls.size());
        assertTrue(companions.calls.containsAll(List.of("setLocked(false)", "setAutoLock(false)")));
    }

    @Test
    public void switchOffThroughDialogClearsFacesAndCompanionLocks() {
        // Switch on and a face registered: the state in which a click on the switch asks to turn
        // it off.
        prefs.edit().putBoolean("setting_face_id_switch", true).putBoolean("register_face_over", true).commit();
        new FaceDataManager().saveFace(app, new AFR_FSDKFace(new byte[]{1, 2, 3}));
        // Checks that a face really is stored, so the empty list asserted later proves it was
        // cleared.
        assertEquals(1, new FaceDataManager().getFaces(app).size());
        // Bound before the click, so the unlock calls it triggers are recorded.
        CompanionServices companions = CompanionServices.bind(app);
        start().findViewById(R.id.face_id_switch_btn).performClick();
        // In this dialog the negative button is the one that confirms switching off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the clearing work the click posted finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new FaceDataManager().getFaces(app).isEmpty());
        assertFalse(prefs.getBoolean("setting_face_id_switch", true));
        assertFalse(prefs.getBoolean("register_face_over", true));
        assertLocksOff(companions);
    }

    @Test
    public void switchOnOnlyWhenRegisteredElseGuidance() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.face_id_switch_btn).performClick();
        // With no registered face, the switch leads to GuidanceActivity rather than turning on.
        assertEquals(GuidanceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("register_face_over", true).commit();
        activity.findViewById(R.id.face_id_switch_btn).performClick();
        // Once "register_face_over" is true, the same button turns the switch on directly.
        assertTrue(prefs.getBoolean("setting_face_id_switch", false));
    }

    @Test
    public void downloadGuideWithoutCompanionsAndDescriptionRowOpensGuidance() {
        SettingsActivity activity = start();
        // Without any companion app installed, the download guide is the dialog showing at start.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDownloadDialog && guide.isShowing());

        activity.findViewById(R.id.description_layout_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuidanceActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells GuidanceActivity which row opened it.
        assertTrue(next.getBooleanExtra("description_layout_btn", false));
    }

    @Test
    public void backWithoutOverlayOpensQuitGuideWhoseResultOneFinishes() {
        CompanionServices companions = CompanionServices.bind(app);
        SettingsActivity activity = start();
        // Without the overlay permission, which Robolectric denies by default, back first turns
        // both companion locks off.
        activity.onBackPressed();
        assertLocksOff(companions);
        ShadowActivity.IntentForResult quit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QuitGuideActivity.class.getName(), quit.intent.getComponent().getClassName());
        // The quit guide is given the overlay prompt layout, and its reply comes back under
        // request code 99.
        assertEquals(R.layout.dialog_quit_draw_over_all_prompt, quit.intent.getIntExtra("quit_guide_layout_id", 0));
        assertEquals(99, quit.requestCode);

        // Result code 1 from the guide is what makes the settings screen finish.
        shadowOf(activity).receiveResult(quit.intent, 1, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithOverlayToastsThenSecondBackWithinTwoSecondsExits() {
        // With the overlay permission granted, back switches to the toast-and-confirm path.
        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity activity = start();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.quithint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes right after the first, well inside the two-second window, so no
        // clock is advanced.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingDialogAsksForAStarThenFiveStarsOpenTheStore() {
        // The rating dialog needs the switch on and the screen-lock companion package installed.
        prefs.edit().putBoolean("setting_face_id_switch", true).commit();
        PackageInfo screenLock = new PackageInfo();
        screenLock.packageName = "galaxy.iphone.hd.wallpaper.live.screen.lock";
        shadowOf(app.getPackageManager()).installPackage(screenLock);
        start();
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.rate_ok).performClick();
        // OK with no star chosen only shows a toast and opens nothing.
        assertEquals(app.getString(R.string.select_score_first), ShadowToast.getTextOfLatestToast());

        rating.findViewById(R.id.like_btn).performClick();
        rating.findViewById(R.id.rate_5).performClick();
        rating.findViewById(R.id.rate_ok).performClick();
        // The store intent is started from the application context, so it is read from the app and
        // not from the activity.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Five stars send the user to this app's own store page.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    private QuitGuideActivity startQuitGuide() {
        Intent intent = new Intent(app, QuitGuideActivity.class)
                .putExtra("quit_guide_layout_id", R.layout.dialog_quit_draw_over_all_prompt);
        return Robolectric.buildActivity(QuitGuideActivity.class, intent).setup().get();
    }

    @Test
    public void quitGuideQuitSetsResultOneAndFinishesAfterShrinking() {
        QuitGuideActivity guide = startQuitGuide();
        guide.findViewById(R.id.btn_quit).performClick();
        // The click does not finish at once; the guide first plays its shrink animation.
        assertFalse(guide.isFinishing());
        // One second of looper time covers that animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(guide.isFinishing());
        // Result code 1 is the code that makes SettingsActivity finish.
        assertEquals(1, shadowOf(guide).getResultCode());
    }

    @Test
    public void quitGuideOkOpensOverlaySettings() {
        QuitGuideActivity guide = startQuitGuide();
        guide.findViewById(R.id.btn_ok).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(guide).getNextStartedActivity().getAction());
    }

    @Test
    public void quitGuideWithoutLayoutIdJustFinishes() {
        assertTrue(Robolectric.buildActivity(QuitGuideActivity.class).setup().get().isFinishing());
    }
}
