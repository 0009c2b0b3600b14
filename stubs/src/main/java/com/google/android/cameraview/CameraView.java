// Stand-in for the cameraview library's CameraView. It opens the android.hardware.Camera facing the
// chosen way, shows the preview in a SurfaceView child and hands every preview frame to
// the callbacks.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the cameraview library, which uses the Camera2 API on newer Android and lets callers set
 * aspect ratio, flash and autofocus and take pictures, this keeps the camera's default preview
 * size and settings.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /** Receives the camera's events; every method does nothing unless overridden. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onPreviewFrame(CameraView cameraView, byte[] data, Camera camera, int format, int pixelFormat, int orientation) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }
    }

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final SurfaceView preview;
    private boolean surfaceReady;
    private int facing = FACING_BACK;
    private Camera camera;
    private int orientation;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Only stored: it takes effect at the next start(), whereas the library's setFacing reopens an
     * already open camera facing the new way.
     */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    /** Opens the camera facing the chosen way (camera 0 when none does) and starts the preview. */
    public void start() {
        if (camera != null) {
            return;
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (Camera.getNumberOfCameras() > 0) {
            Camera.getCameraInfo(id, info);
        }
        orientation = info.orientation;
        camera = Camera.open(id);
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // The app runs in portrait: turn the sensor image upright, mirrored for a front camera.
            camera.setDisplayOrientation(info.facing == FACING_FRONT
                    ? (360 - orientation) % 360 : orientation);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            setPreviewDisplay();
        }
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
        camera.startPreview();
    }

    /** Stops the preview and releases the camera. */
    public void stop() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        for (Callback callback : callbacks) {
            callback.onPreviewFrame(this, data, camera, ImageFormat.NV21, ImageFormat.NV21, orientation);
        }
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The preview may already run without a surface; the camera allows setting it once then.
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
