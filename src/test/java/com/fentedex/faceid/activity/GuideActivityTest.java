/*
 * Robolectric tests of the permission guide. It shows one row per missing permission, overlay
 * first and then camera, and its go button opens SettingsActivity. The tests set the overlay state
 * through ShadowSettings and the camera through the shadow application. They then press rows and
 * buttons and inspect the dialogs and started intents. The overlay path runs a polling thread in
 * the guide, so that test must destroy its activity.
 */
package com.fentedex.faceid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fentedex.faceid.R;
import com.fentedex.faceid.data.FaceDataManager;
import com.fentedex.faceid.view.dialog.SettingGuideDialog;
import com.fentedex.faceid.view.dialog.SkipGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The permission guide asks for overlay and camera, then goes on to Settings. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs the full create-to-resume path, so a guide with nothing missing has already
     * finished when this returns.
     */
    private static GuideActivity start() {
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The from extra tells SettingsActivity which screen sent it; in one route it is absent and
     * reads null.
     */
    private static void assertSettings(Activity guide, String from) {
        assertTrue(guide.isFinishing());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(from, next.getStringExtra("from"));
    }

    @Test
    public void grantCameraThenGoOpensSettings() {
        // Overlay allowed and camera not granted, so the guide shows a single row.
        ShadowSettings.setCanDrawOverlays(true);
        GuideActivity guide = start();
        assertEquals(View.GONE, guide.findViewById(R.id.ll_guide_two).getVisibility());
        assertEquals(app.getString(R.string.camera_permission_des), text(guide, R.id.tv_guide_one_des));

        guide.findViewById(R.id.tv_guide_one).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        // 4 is the request code the guide's result handler is called with below.
        assertEquals(4, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Granting first keeps the real permission state in step with the result passed next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // as the system answers
        // Delivered by hand with the same code and permissions as the request.
        guide.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.ready), text(guide, R.id.tv_guide_one));

        guide.findViewById(R.id.tv_go).performClick();
        assertSettings(guide, "GuideActivity");
    }

    @Test
    public void goWithPermissionMissingAsksBeforeSkipping() {
        ShadowSettings.setCanDrawOverlays(true);
        GuideActivity guide = start();
        // Camera is still missing, so go asks first instead of leaving.
        guide.findViewById(R.id.tv_go).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SkipGuideDialog);
        // Cancel closes the dialog and keeps the guide open.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing() || guide.isFinishing());

        guide.findViewById(R.id.tv_go).performClick();
        // The same dialog object shows again, so the guide reuses one instance.
        assertTrue(dialog.isShowing());
        // Skipping leaves even though the permission is still missing.
        dialog.findViewById(R.id.tv_skip).performClick();
        assertSettings(guide, "GuideActivity");
    }

    @Test
    public void nothingMissingGoesStraightToSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Nothing is missing and no face is saved, so the guide finishes during setup with from
        // set.
        assertSettings(start(), "GuideActivity");

        // Any saved face changes the route so that from is no longer set; the feature bytes do not
        // matter.
        new FaceDataManager().saveFace(app, new AFR_FSDKFace(new byte[]{1, 2, 3}));
        assertSettings(start(), null);
    }

    @Test
    public void guideDialogWithoutListenerClosesByBackAndTakesASecondDismiss() {
        // A null listener checks that the dialog copes without a callback.
        SettingGuideDialog dialog = new SettingGuideDialog(start(), null);
        dialog.show();
        dialog.onBackPressed();
        // Two seconds of main-looper time lets any delayed close finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        dialog.show();
        // Dismissing after reopening must not throw.
        dialog.dismiss();
    }

    @Test
    public void overlayRowOpensAllowScreenAndReadsReadyOnceAllowed() throws Exception {
        // ShadowSettings is not set here, so overlays count as not allowed, and a fresh test has
        // no camera grant.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get(); // overlay and camera missing: two rows, in that order
        assertEquals(app.getString(R.string.popup_tips3), text(guide, R.id.tv_guide_one_des));
        assertEquals(app.getString(R.string.camera_permission_des), text(guide, R.id.tv_guide_two_des));
        try {
            guide.findViewById(R.id.tv_guide_one).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof SettingGuideDialog);
            // OK goes on to the screen that handles the overlay grant.
            dialog.findViewById(R.id.ok_button).performClick();
            Intent allow = shadowOf(guide).getNextStartedActivity();
            assertEquals(AllowAlertWindowPermissionActivity.class.getName(), allow.getComponent().getClassName());

            // It opens the overlay settings and finishes once overlays are allowed.
            ActivityController<AllowAlertWindowPermissionActivity> allowScreen =
                    Robolectric.buildActivity(AllowAlertWindowPermissionActivity.class, allow).setup();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    shadowOf(allowScreen.get()).getNextStartedActivity().getAction());

            Thread.sleep(1000); // the guide's polling has long been running when overlays are allowed
            ShadowSettings.setCanDrawOverlays(true);
            // Pause and resume make the allow screen check again; it finds overlays allowed and
            // finishes.
            allowScreen.pause().resume();
            assertTrue(allowScreen.get().isFinishing());

            // The guide's polling starts it again (bringing the user back).
            Intent back = null;
            // Polls up to 100 times 20 ms, about 2 s of real time, because the polling runs off
            // the main looper.
            for (int i = 0; i < 100 && back == null; i++) {
                Thread.sleep(20);
                back = shadowOf(guide).getNextStartedActivity();
            }
            assertEquals(AllowAlertWindowPermissionActivity.class.getName(), back.getComponent().getClassName());
            // With CLEAR_TOP an instance already on the back stack is brought forward instead of a
            // new one stacked on top.
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // Resuming makes the guide refresh its rows.
            controller.pause().resume();
            assertEquals(app.getString(R.string.ready), text(guide, R.id.tv_guide_one));
        } finally {
            controller.pause().stop().destroy(); // stops the polling
        }
    }
}
