package com.fentedex.faceid.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fentedex.faceid.FaceIdService;
import com.fentedex.faceid.R;
import com.fentedex.faceid.activity.FaceIDErrorRemindActivity;
import com.fentedex.faceid.activity.GuideActivity;
import com.fentedex.faceid.data.FaceDataManager;
import com.fentedex.faceid.stubs.CompanionServices;
import com.fentedex.faceid.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** J9: companions bind FaceIdRemoteService and unlock by face. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceIdRemoteServiceTest.OpenedCamera.class)
public class FaceIdRemoteServiceTest {

    /** Keeps the camera the app opened last, to feed it frames. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        static Camera last;

        @Implementation
        protected static Camera open(int id) {
            return last = ShadowCamera.open(id);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FaceIdRemoteService> controller;
    private CompanionServices companions;

    /** NV21 frame: a bright-bordered box in the middle, inner halves bright|dark (other: swapped). */
    static byte[] face(int w, int h, boolean other) {
        byte[] frame = new byte[w * h * 3 / 2];
        int e = w / 80;
        for (int y = h / 4; y < h * 3 / 4; y++) {
            for (int x = w / 4; x < w * 3 / 4; x++) {
                boolean border = x < w / 4 + e || x >= w * 3 / 4 - e || y < h / 4 + e || y >= h * 3 / 4 - e;
                frame[y * w + x] = (byte) (border || (x < w / 2) != other ? 255 : 0);
            }
        }
        return frame;
    }

    @Before
    public void setUp() {
        OpenedCamera.last = null;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        AFR_FSDKFace stored = new AFR_FSDKFace();
        new AFR_FSDKEngine().AFR_FSDK_ExtractFRFeature(face(640, 480, false), 640, 480,
                AFR_FSDKEngine.CP_PAF_NV21, new Rect(160, 120, 480, 360), 0, stored);
        new FaceDataManager().saveFace(app, stored);
        companions = CompanionServices.bind(app);
        controller = Robolectric.buildService(FaceIdRemoteService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy(); // its detector leaves the process-wide event bus
    }

    private FaceIdService bound() {
        return FaceIdService.FaceIdServiceStub.asInterface(controller.get().onBind(new Intent()));
    }

    /** Feeds the camera a frame of its own preview size. */
    private void frame(boolean other) {
        Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
        shadowOf(OpenedCamera.last).invokePreviewCallback(face(size.width, size.height, other));
    }

    @Test
    public void storedFaceUnlocksBothCompanionsAndOtherFaceDoesNot() throws Exception {
        bound().startDetection();
        assertNotNull("front camera opened", OpenedCamera.last);
        frame(true);
        assertTrue(companions.calls.isEmpty());
        assertFalse(shadowOf(OpenedCamera.last).isReleased());
        frame(false);
        assertEquals(Arrays.asList("lock()", "clearAllLocks()"), companions.calls);
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
    }

    @Test
    public void stopBroadcastReleasesCamera() throws Exception {
        bound().startDetection();
        app.sendBroadcast(new Intent("com.fentedex.faceid.ACTION_STOP_FACE_DETECT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
        assertTrue(companions.calls.isEmpty());
    }

    @Test
    public void registerFaceWithoutPermissionsRemindsOncePerDay() throws Exception {
        FaceIdService service = bound();
        service.startDetection();
        service.registerFace();
        assertTrue("registerFace stops detection", shadowOf(OpenedCamera.last).isReleased());
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceIDErrorRemindActivity.class.getName(), remind.getComponent().getClassName());
        service.registerFace();
        assertNull("second call the same day", shadowOf(app).getNextStartedActivity());

        FaceIDErrorRemindActivity screen = Robolectric.buildActivity(FaceIDErrorRemindActivity.class, remind).setup().get();
        screen.findViewById(R.id.btn_grant).performClick();
        assertEquals(GuideActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callsThroughProxyReachService() throws Exception {
        Binder stub = (Binder) controller.get().onBind(new Intent());
        // Another process sees only a binder: no local interface, calls come as transactions.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        FaceIdService proxy = FaceIdService.FaceIdServiceStub.asInterface(remote);
        assertNotSame(stub, proxy);
        assertFalse(proxy.hasRegisteredFace());
        PrefsUtils.getAppPreferences(app).edit().putBoolean("setting_face_id_switch", true).commit();
        assertTrue(proxy.hasRegisteredFace());
        proxy.startDetection();
        assertFalse(shadowOf(OpenedCamera.last).isReleased());
        proxy.removeFace();
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
    }
}
