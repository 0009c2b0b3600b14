/*
 * Robolectric tests for FaceIdRemoteService, which companion apps reach through the FaceIdService
 * binder interface. startDetection opens the front camera, and each preview frame is compared with
 * the face FaceFrames stored during setup. A match calls lock() and then clearAllLocks() on the
 * companions and releases the camera. A non-matching frame does nothing. The OpenedCamera shadow
 * keeps the last camera opened in its static field last. Calls are tested both in-process (bound)
 * and marshalled through Parcels (proxy), so both sides of the interface are exercised.
 */
package com.fentedex.faceid.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.fentedex.faceid.FaceFrames;
import com.fentedex.faceid.FaceFrames.OpenedCamera;
import com.fentedex.faceid.FaceIdService;
import com.fentedex.faceid.R;
import com.fentedex.faceid.activity.FaceIDErrorRemindActivity;
import com.fentedex.faceid.activity.GuideActivity;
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
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** Companions bind FaceIdRemoteService and unlock by face. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenedCamera.class)
public class FaceIdRemoteServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FaceIdRemoteService> controller;
    private CompanionServices companions;

    @Before
    public void setUp() {
        // last is static, so it is reset here to keep a camera from an earlier test from passing
        // the "front camera opened" check.
        OpenedCamera.last = null;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera at id 0, which is what startDetection opens.
        ShadowCamera.addCameraInfo(0, front);
        // Stores a face built from a 640x480 frame; the frames fed later are compared against it.
        FaceFrames.storeFace(app, 640, 480);
        // Bound before the service starts, so every companion call it makes is recorded.
        companions = CompanionServices.bind(app);
        // startCommand takes flags 0 and startId 1.
        controller = Robolectric.buildService(FaceIdRemoteService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy(); // its detector leaves the process-wide event bus
    }

    private FaceIdService bound() {
        // A local binder, so asInterface returns the service's own stub and calls run directly,
        // without Parcels.
        return FaceIdService.FaceIdServiceStub.asInterface(controller.get().onBind(new Intent()));
    }

    /** Feeds the camera a frame of its own preview size. */
    private void frame(boolean other) {
        // OpenedCamera.last must already be set by startDetection; otherwise this line throws.
        Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
        // With other true the frame shows a different face, and with false it shows the stored
        // one.
        shadowOf(OpenedCamera.last).invokePreviewCallback(FaceFrames.face(size.width, size.height, other));
    }

    @Test
    public void storedFaceUnlocksBothCompanionsAndOtherFaceDoesNot() throws Exception {
        bound().startDetection();
        assertNotNull("front camera opened", OpenedCamera.last);
        frame(true);
        assertTrue(companions.calls.isEmpty());
        // A frame with another face leaves the camera open and detection running.
        assertFalse(shadowOf(OpenedCamera.last).isReleased());
        frame(false);
        // A match calls lock() before clearAllLocks(), and the list equality checks that order.
        assertEquals(Arrays.asList("lock()", "clearAllLocks()"), companions.calls);
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
    }

    /** The service's binder as another process reaches it: no local interface, calls come as transactions. */
    private FaceIdService proxy() {
        // The service's real stub, to which every transaction is forwarded.
        Binder stub = (Binder) controller.get().onBind(new Intent());
        // A bare Binder has no local interface attached, so asInterface has to build a proxy that
        // writes calls into Parcels.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        FaceIdService proxy = FaceIdService.FaceIdServiceStub.asInterface(remote);
        // Proves the calls really go through the proxy and not the stub itself.
        assertNotSame(stub, proxy);
        return proxy;
    }

    @Test
    public void stopByBinderOrBroadcastReleasesCamera() throws Exception {
        FaceIdService proxy = proxy();
        proxy.startDetection();
        proxy.stopDetection();
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
        // The frame reaches the released camera, yet no unlock follows.
        frame(false);
        assertTrue("a stored face after the stop unlocks nothing", companions.calls.isEmpty());

        bound().startDetection();
        // This broadcast action stops detection the same way the binder call does.
        app.sendBroadcast(new Intent("com.fentedex.faceid.ACTION_STOP_FACE_DETECT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
        assertTrue(companions.calls.isEmpty());
    }

    @Test
    public void registerFaceWithoutPermissionsRemindsOncePerDay() throws Exception {
        FaceIdService service = bound();
        service.startDetection();
        // No camera or overlay permission is granted in this test, so registering a face is
        // refused.
        service.registerFace();
        assertTrue("registerFace stops detection", shadowOf(OpenedCamera.last).isReleased());
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceIDErrorRemindActivity.class.getName(), remind.getComponent().getClassName());
        service.registerFace();
        // The reminder is limited to one per day, so an immediate second call opens nothing.
        assertNull("second call the same day", shadowOf(app).getNextStartedActivity());

        FaceIDErrorRemindActivity screen = Robolectric.buildActivity(FaceIDErrorRemindActivity.class, remind).setup().get();
        // The grant button sends the user on to the guide.
        screen.findViewById(R.id.btn_grant).performClick();
        assertEquals(GuideActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callsThroughProxyReachService() throws Exception {
        FaceIdService proxy = proxy();
        // Storing a face in setUp is not enough; hasRegisteredFace follows the
        // "setting_face_id_switch" preference.
        assertFalse(proxy.hasRegisteredFace());
        PrefsUtils.getAppPreferences(app).edit().putBoolean("setting_face_id_switch", true).commit();
        assertTrue(proxy.hasRegisteredFace());
        proxy.startDetection();
        assertFalse(shadowOf(OpenedCamera.last).isReleased());
        // removeFace also stops detection and releases the camera.
        proxy.removeFace();
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
    }
}
