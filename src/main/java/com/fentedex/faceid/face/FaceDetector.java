/*
 * Runs face unlock inside FaceIdRemoteService. create registers the detector on the default event
 * bus, where start and stop events open and close the front camera. Each preview frame goes
 * through matches, which detects faces, extracts the features of the first one and scores it
 * against the faces the service holds. A match stops the camera and calls notifyRemoteServices.
 * start, stop, matches and release synchronize on the detector, so bus events, camera callbacks
 * and release do not interleave. The engines persist across starts until release frees them.
 */
package com.fentedex.faceid.face;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKError;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.fentedex.faceid.data.FaceDataManager;
import com.fentedex.faceid.service.FaceIdRemoteService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Face unlock for FaceIdRemoteService. Started and stopped by events on the event bus, it runs
 * the front camera with no preview on screen and compares the first face of each frame with the
 * stored faces. At a score of 0.6 or more it stops and lets the service call the companion apps.
 */
public class FaceDetector implements Camera.PreviewCallback {

    /** Starts detection (ignored while it runs). */
    public static class FaceDetectStartEvent {
    }

    /** Stops detection and releases the camera. */
    public static class FaceDetectStopEvent {
    }

    /**
     * The owner supplies the stored faces at each start and is notified on a match.
     */
    private final FaceIdRemoteService service;
    private AFD_FSDKEngine detectEngine;
    private AFR_FSDKEngine recognizeEngine;
    private Camera camera;
    /**
     * Read once per start, so a face registered during a run is compared only after the next
     * start.
     */
    private List<AFR_FSDKFace> storedFaces;

    private FaceDetector(FaceIdRemoteService service) {
        this.service = service;
    }

    /** A detector for the service, listening on the default event bus. */
    public static FaceDetector create(FaceIdRemoteService service) {
        FaceDetector detector = new FaceDetector(service);
        EventBus.getDefault().register(detector);
        return detector;
    }

    @Subscribe
    public void onStartEvent(FaceDetectStartEvent event) {
        start();
    }

    @Subscribe
    public void onStopEvent(FaceDetectStopEvent event) {
        stop();
    }

    private synchronized void start() {
        // A non-null camera means detection is running, so a second start event is ignored.
        if (camera != null) {
            return;
        }
        // The engines are made once and reused by later starts. Only release frees them.
        if (detectEngine == null) {
            detectEngine = new AFD_FSDKEngine();
            detectEngine.AFD_FSDK_InitialFaceEngine(FaceDataManager.FaceKeys.APP_ID.getValue(),
                    FaceDataManager.FaceKeys.FD_KEY.getValue(), AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT, 16, 5);
            recognizeEngine = new AFR_FSDKEngine();
            recognizeEngine.AFR_FSDK_InitialEngine(FaceDataManager.FaceKeys.APP_ID.getValue(),
                    FaceDataManager.FaceKeys.FR_KEY.getValue());
        }
        storedFaces = service.getFaceFeatures();
        try {
            // With no cameras at all, findFrontCamera returns 0 and open throws. The catch below
            // then leaves detection stopped.
            camera = Camera.open(findFrontCamera());
        } catch (RuntimeException e) {
            // The camera is missing or in use by another app.
            e.printStackTrace();
            camera = null;
            return;
        }
        // A preview needs a target; an off-screen texture keeps it invisible.
        try {
            camera.setPreviewTexture(new SurfaceTexture(10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback is set before startPreview, so the first frame already reaches
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // Falls back to camera 0 when no camera faces front.
        return 0;
    }

    private synchronized void stop() {
        if (camera == null) {
            return;
        }
        // Removing the callback first stops frames from arriving for a camera that is about to be
        // released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Each preview frame (NV21): a match stops detection and notifies the service. */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (!matches(data, frameCamera)) {
            return;
        }
        // Stopping before notifying releases the camera and ends the callbacks, so one face
        // triggers a single notification.
        stop();
        service.notifyRemoteServices();
    }

    private synchronized boolean matches(byte[] data, Camera frameCamera) {
        // Frames from a camera already stopped or replaced are dropped. So are frames arriving
        // when no face is stored.
        if (data == null || camera == null || camera != frameCamera || storedFaces.isEmpty()) {
            return false;
        }
        // Frame size is read from the camera's parameters, since the detector and the extractor
        // both need the NV21 dimensions.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        List<AFD_FSDKFace> found = new ArrayList<>();
        detectEngine.AFD_FSDK_StillImageFaceDetection(data, size.width, size.height, AFD_FSDKEngine.CP_PAF_NV21, found);
        if (found.isEmpty()) {
            return false;
        }
        AFR_FSDKFace face = new AFR_FSDKFace();
        // Features are extracted only from the first detected face, using its rectangle and
        // orientation.
        AFR_FSDKError error = recognizeEngine.AFR_FSDK_ExtractFRFeature(data, size.width, size.height,
                AFR_FSDKEngine.CP_PAF_NV21, new Rect(found.get(0).getRect()), found.get(0).getDegree(), face);
        if (error.getCode() != AFR_FSDKError.MOK) {
            return false;
        }
        AFR_FSDKMatching score = new AFR_FSDKMatching();
        // Keeps the highest score over all stored faces. For example, scores of 0.42 and 0.71 give
        // 0.71, which passes the 0.6 threshold.
        float best = 0f;
        for (AFR_FSDKFace stored : storedFaces) {
            recognizeEngine.AFR_FSDK_FacePairMatching(stored, face, score);
            best = Math.max(best, score.getScore());
        }
        return best >= 0.6f;
    }

    /** Stops detection, leaves the event bus and frees the engines. */
    public synchronized void release() {
        // Stopping first closes the camera before the engines it feeds are freed.
        stop();
        EventBus.getDefault().unregister(this);
        // Both engines are made together in start, so one check covers both.
        if (detectEngine != null) {
            detectEngine.AFD_FSDK_UninitialFaceEngine();
            recognizeEngine.AFR_FSDK_UninitialEngine();
            detectEngine = null;
            recognizeEngine = null;
        }
    }
}
