/*
 * Robolectric tests of face registration and of its entry screen. start() grants the camera, adds
 * a front camera, swaps the screen's 20 s timer for one that hands its task to the test, and
 * builds the screen. frame() pushes one NV21 preview frame, waits for the screen's executor to
 * finish it, and returns the progress title. The tests drive samples, the timeout, the companion
 * app step and the final save.
 */
package com.fentedex.faceid.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.pm.*;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import com.fentedex.faceid.FaceFrames;
import com.fentedex.faceid.FaceFrames.OpenedCamera;
import com.fentedex.faceid.R;
import com.fentedex.faceid.data.FaceDataManager;
import com.fentedex.faceid.stubs.CompanionServices;
import com.fentedex.faceid.util.PrefsUtils;
import com.fentedex.faceid.view.dialog.GuideDownloadDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Five accepted samples finish a scan, and each one moves the title on by 20 percent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenedCamera.class)
public class RegisterFaceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper main = shadowOf(getMainLooper());
    /**
     * The task and delay the screen handed its timer, captured in start().
     */
    private TimerTask timeout;
    private long delay;
    private RegisterFaceActivity activity;
    private Camera camera;
    private ActivityController<RegisterFaceActivity> controller;
    /**
     * The screen's frame executor, read so that frame() can count finished tasks.
     */
    private ThreadPoolExecutor executor;

    @Test
    public void startOpensRegistrationOnlyWithFrontCamera() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // With a front camera the start button opens registration, and the guidance screen has
        // closed within 200 ms.
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        GuidanceActivity guidance = Robolectric.setupActivity(GuidanceActivity.class);
        guidance.findViewById(R.id.start_layout_btn).performClick();
        assertStarted(RegisterFaceActivity.class, guidance);
        main.idleFor(Duration.ofMillis(200));
        assertTrue(guidance.isFinishing());

        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        guidance = Robolectric.setupActivity(GuidanceActivity.class);
        guidance.findViewById(R.id.start_layout_btn).performClick();
        // Without a front camera nothing starts and an alert explains why.
        assertNull(shadowOf(guidance).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_camera_front_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        main.idleFor(Duration.ofMillis(200));
        assertFalse("the dialog stays with its screen", guidance.isFinishing());
    }

    @Test
    public void fiveSamplesAreSavedOnContinueOnceACompanionIsThere() throws Exception {
        // A recording companion; its calls list is checked after the save.
        CompanionServices companions = CompanionServices.bind(app);
        start();
        // Five matching frames take the title to 20, 40, 60, 80 and 100 percent.
        for (int i = 1; i <= 5; i++) assertEquals(title(i * 20), frame(face(false)));
        shadowOf(camera).invokePreviewCallback(face(false)); // the next frame ends it
        main.idle();
        View next = view(R.id.button_continue);
        assertTrue(next.isEnabled());
        OpenedCamera.last = null;
        timeout = null;
        controller.pause().resume(); // a finished scan neither reopens the camera nor times out
        assertNull(OpenedCamera.last);
        assertNull(timeout);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        next.performClick(); // no companion installed: the download guide first
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDownloadDialog);
        ShadowDialog.getLatestDialog().dismiss(); // a showing guide would let the next click through
        PackageInfo locker = new PackageInfo();
        // Installing the companion package lets the next click go ahead.
        locker.packageName = "master.app.password.applock";
        shadowOf(app.getPackageManager()).installPackage(locker);
        next.performClick();
        // Lock first, then auto-lock, in that order.
        assertEquals(Arrays.asList("setLocked(true)", "setAutoLock(true)"), companions.calls);
        // The save thread posts the result screen 5 s ahead.
        for (int i = 0; i < 500 && main.getLastScheduledTaskTime().toMillis()
                < SystemClock.uptimeMillis() + 5000; i++) Thread.sleep(10);
        // Five seconds of main-looper time run the delayed start.
        main.idleFor(Duration.ofSeconds(5));
        assertStarted(FaceIDResultActivity.class, activity);
        // Each accepted sample is saved as its own face.
        assertEquals(5, new FaceDataManager().getFaces(app).size());
        var prefs = PrefsUtils.getAppPreferences(app);
        assertTrue(prefs.getBoolean("register_face_over", false) && prefs.getBoolean("setting_face_id_switch", false));
    }

    @Test
    public void differentFaceIsNotTakenAndBlankFrameShowsTip() throws Exception {
        start();
        // The first sample sets the face that the later ones must match.
        assertEquals(title(20), frame(face(false)));
        // The swapped-halves face is rejected, so progress stays at 20.
        assertEquals(title(20), frame(face(true)));
        // An all-zero 640x480 frame holds no face.
        frame(new byte[640 * 480 * 3 / 2]);
        assertEquals(app.getString(R.string.desc_register_tip), text(R.id.desc_register));
    }

    @Test
    public void timeoutAfter20sShowsRetry() throws Exception {
        start();
        assertEquals(20_000, delay);
        // Runs on the test thread; idle then applies the UI work it posted.
        timeout.run();
        main.idle();
        assertEquals(View.VISIBLE, view(R.id.retry_register).getVisibility());
        assertEquals(app.getString(R.string.over_time), text(R.id.desc_register));
    }

    @Test
    public void interruptedPermissionRequestCountsAsNotGranted() {
        activity = Robolectric.setupActivity(RegisterFaceActivity.class);
        // Empty arrays are what an interrupted request gives; the screen must treat them as a
        // denial and not index into them.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(app.getString(R.string.camera_permission_not_granted), ShadowToast.getTextOfLatestToast());
    }

    private void start() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        controller = Robolectric.buildActivity(RegisterFaceActivity.class);
        // The 20 s java.util.Timer hands its task to the test.
        field(RegisterFaceActivity.class, "timer").set(controller.get(), new Timer() {
            @Override
            public void schedule(TimerTask task, long ms) {
                timeout = task;
                delay = ms;
            }
        });
        activity = controller.setup().get();
        // Runs posted start-up work so the camera the screen opened is recorded before it is read.
        main.idle();
        camera = OpenedCamera.last;
        // The cast needs a ThreadPoolExecutor, the type that exposes a completed-task count.
        executor = (ThreadPoolExecutor) field(RegisterFaceActivity.class, "executor").get(activity);
    }

    // Waits for the executor to take the frame, lets detection re-arm, gives the title.
    private String frame(byte[] nv21) throws Exception {
        // One more completed task means this frame was processed.
        long done = executor.getCompletedTaskCount() + 1;
        shadowOf(camera).invokePreviewCallback(nv21);
        main.idle();
        // Waits up to 500 x 10 ms, 5 s of real time.
        for (int i = 0; i < 500 && executor.getCompletedTaskCount() < done; i++) Thread.sleep(10);
        // Exactly one more: the frame was taken once and caused no extra task.
        assertEquals(done, executor.getCompletedTaskCount());
        main.idleFor(Duration.ofSeconds(2));
        return text(R.id.title_register);
    }

    private static byte[] face(boolean other) {
        // Registration frames are 640x480, the same size as the blank frame.
        return FaceFrames.face(640, 480, other);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared by that class, private ones included, and no
        // inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void assertStarted(Class<?> type, Activity from) {
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private String title(int percent) {
        // title_register is a format string that takes the percent.
        return app.getString(R.string.title_register, percent);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
