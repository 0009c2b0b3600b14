package com.fentedex.faceid.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fentedex.faceid.R;
import com.fentedex.faceid.data.FaceDataManager;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J10: DetectorActivity tracks faces in the preview and scores them against the stored faces. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetectorActivityTest.OpenedCamera.class)
public class DetectorActivityTest {
    private static final int W = 1280, H = 960;

    /** ShadowCamera that keeps the camera the app opened last, to feed it frames. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        static Camera last;

        @Implementation
        protected static Camera open(int id) {
            return last = ShadowCamera.open(id);
        }
    }

    /** The screen as is, with onFaceMatched observed. */
    public static class Observed extends DetectorActivity {
        final CountDownLatch matched = new CountDownLatch(1);

        @Override
        public void onFaceMatched() {
            matched.countDown();
        }
    }

    private Observed activity;

    /** NV21 frame with a bright-bordered box in the middle, inner halves bright|dark. */
    private static byte[] face() {
        byte[] frame = new byte[W * H * 3 / 2];
        for (int y = H / 4; y < H * 3 / 4; y++) {
            for (int x = W / 4; x < W * 3 / 4; x++) {
                boolean border = x < W / 4 + 16 || x >= W * 3 / 4 - 16 || y < H / 4 + 16 || y >= H * 3 / 4 - 16;
                frame[y * W + x] = (byte) (border || x < W / 2 ? 255 : 0);
            }
        }
        return frame;
    }

    private static int liveLoops() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AbsLoop && t.isAlive()) n++;
        }
        return n;
    }

    @Before
    public void setUp() {
        AFR_FSDKFace stored = new AFR_FSDKFace();
        new AFR_FSDKEngine().AFR_FSDK_ExtractFRFeature(face(), W, H, AFR_FSDKEngine.CP_PAF_NV21,
                new Rect(W / 4, H / 4, W * 3 / 4, H * 3 / 4), 0, stored);
        new FaceDataManager().saveFace(RuntimeEnvironment.getApplication(), stored);
        OpenedCamera.last = null;
        activity = Robolectric.buildActivity(Observed.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (!activity.isFinishing()) activity.finish();
    }

    private Object preview(byte[] frame) {
        shadowOf(OpenedCamera.last).invokePreviewCallback(frame);
        return ((CameraGLSurfaceView) activity.findViewById(R.id.glsurfaceView)).getLastFrame().getParams();
    }

    @Test
    public void faceFrameIsBoxedAndMatched() throws Exception {
        assertNotNull("camera opened by the preview view", OpenedCamera.last);
        Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
        assertEquals(W + "x" + H, size.width + "x" + size.height);
        assertArrayEquals(new Rect[] {new Rect(W / 4, H / 4, W * 3 / 4, H * 3 / 4)}, (Rect[]) preview(face()));
        assertTrue("onFaceMatched", activity.matched.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void blankFrameGivesNoBoxAndFades() {
        assertArrayEquals(new Rect[0], (Rect[]) preview(new byte[W * H * 3 / 2]));
        assertEquals(1f, activity.findViewById(R.id.textView).getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0.5f, activity.findViewById(R.id.textView).getAlpha(), 0f);
    }

    @Test
    public void finishStopsLoopAndTracking() throws Exception {
        int loops = liveLoops();
        activity.finish();
        assertEquals("recognition loop ended", loops - 1, liveLoops());
        shadowOf(OpenedCamera.last).invokePreviewCallback(face());
        assertNull("no frame tracked after finish",
                ((CameraGLSurfaceView) activity.findViewById(R.id.glsurfaceView)).getLastFrame());
    }
}
