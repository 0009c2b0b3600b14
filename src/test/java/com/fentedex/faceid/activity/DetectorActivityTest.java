/*
 * Robolectric tests of the face tracking screen. A face is stored, the screen opens the camera
 * through the recording shadow, and the tests feed NV21 frames into its preview callback. Each
 * frame's face boxes are read back from the GL surface view and matches are seen through a latch.
 * Finishing the screen must end its recognition loop thread.
 */
package com.fentedex.faceid.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;

import com.fentedex.faceid.FaceFrames;
import com.fentedex.faceid.FaceFrames.OpenedCamera;
import com.fentedex.faceid.R;
import com.guo.android_extend.java.AbsLoop;
import com.guo.android_extend.widget.CameraGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** DetectorActivity tracks faces in the preview and scores them against the stored faces. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenedCamera.class)
public class DetectorActivityTest {
    /**
     * The preview size the screen is expected to set; frames are built at this size.
     */
    private static final int W = 1280, H = 960;

    /** The screen as is, with onFaceMatched observed. */
    public static class Observed extends DetectorActivity {
        /**
         * A count of one, so the first match releases the wait.
         */
        final CountDownLatch matched = new CountDownLatch(1);

        @Override
        public void onFaceMatched() {
            matched.countDown();
        }
    }

    private Observed activity;

    private static byte[] face() {
        return FaceFrames.face(W, H, false);
    }

    private static int liveLoops() {
        int n = 0;
        // Counts live recognition loops across the whole JVM, so the test compares before and
        // after instead of assuming zero.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AbsLoop && t.isAlive()) n++;
        }
        return n;
    }

    @Before
    public void setUp() {
        // Stored before the screen is built so there is a face to match against.
        FaceFrames.storeFace(RuntimeEnvironment.getApplication(), W, H);
        // Cleared so the first test proves that this screen opened the camera.
        OpenedCamera.last = null;
        activity = Robolectric.buildActivity(Observed.class).setup().get();
        // Runs the start-up work the screen posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Finishing ends the loop thread so it does not run on into the next test.
        if (!activity.isFinishing()) activity.finish();
    }

    private Object preview(byte[] frame) {
        shadowOf(OpenedCamera.last).invokePreviewCallback(frame);
        // The tests cast these params to the Rect[] of tracked face boxes.
        return ((CameraGLSurfaceView) activity.findViewById(R.id.glsurfaceView)).getLastFrame().getParams();
    }

    @Test
    public void faceFrameIsBoxedAndMatched() throws Exception {
        assertNotNull("camera opened by the preview view", OpenedCamera.last);
        Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
        assertEquals(W + "x" + H, size.width + "x" + size.height);
        // At 1280x960 the face box is (320, 240, 960, 720).
        assertArrayEquals(new Rect[] {new Rect(W / 4, H / 4, W * 3 / 4, H * 3 / 4)}, (Rect[]) preview(face()));
        assertTrue("onFaceMatched", activity.matched.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void blankFrameGivesNoBoxAndFades() {
        // An all-zero frame holds no face, so there are no boxes.
        assertArrayEquals(new Rect[0], (Rect[]) preview(new byte[W * H * 3 / 2]));
        assertEquals(1f, activity.findViewById(R.id.textView).getAlpha(), 0f);
        // Three seconds of simulated main-looper time lets the fade to half opacity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0.5f, activity.findViewById(R.id.textView).getAlpha(), 0f);
    }

    @Test
    public void finishStopsLoopAndTracking() throws Exception {
        int loops = liveLoops();
        activity.finish();
        // Checked right after finish with no looper idle, so the loop must end inside finish
        // itself.
        assertEquals("recognition loop ended", loops - 1, liveLoops());
        shadowOf(OpenedCamera.last).invokePreviewCallback(face());
        // The last frame would also be null had no frame ever been fed; setUp feeds none.
        assertNull("no frame tracked after finish",
                ((CameraGLSurfaceView) activity.findViewById(R.id.glsurfaceView)).getLastFrame());
    }
}
