// Stand-in for android_extend's CameraSurfaceView: shows the camera preview. It asks its listener
// for the camera when it is attached to a window (or its surface is created), feeds every preview
// frame to the listener's onPreview and hands the result to the CameraGLSurfaceView; it releases the
// camera when the surface goes or the view is detached.
package com.guo.android_extend.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnCameraListener {
        /** Opens and sets up the camera; null when there is none. */
        Camera setupCamera();

        void setupChanged(int format, int width, int height);

        /** true: the preview is not started here. */
        boolean startPreviewLater();

        /** Works on a frame; the result goes to the CameraGLSurfaceView as the frame's params. */
        Object onPreview(byte[] data, int width, int height, int format, long timestamp);

        void onBeforeRender(CameraFrameData data);

        void onAfterRender(CameraFrameData data);
    }

    private volatile OnCameraListener listener;
    private CameraGLSurfaceView glView;
    private boolean autoFocus;
    private boolean surfaceReady;
    private Camera camera;
    private int width, height, format;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    /** null detaches the listener: frames are then ignored. */
    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    public void setupGLSurafceView(CameraGLSurfaceView view, boolean autoFocus, boolean mirror, int degree) {
        this.glView = view;
        this.autoFocus = autoFocus;
        view.setRenderConfig(degree, mirror);
    }

    private void openCamera() {
        OnCameraListener l = listener;
        if (camera != null || l == null) {
            return;
        }
        camera = l.setupCamera();
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (autoFocus && parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(parameters);
        }
        width = parameters.getPreviewSize().width;
        height = parameters.getPreviewSize().height;
        format = parameters.getPreviewFormat();
        l.setupChanged(format, width, height);
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            setPreviewDisplay();
        }
        if (!l.startPreviewLater()) {
            camera.startPreview();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        OnCameraListener l = listener;
        if (l == null) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        Object result = l.onPreview(data, width, height, format, timestamp);
        CameraFrameData frame = new CameraFrameData(data, width, height, format, timestamp, result);
        l.onBeforeRender(frame);
        if (glView != null) {
            glView.render(frame);
        }
        l.onAfterRender(frame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        openCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        closeCamera();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera == null) {
            openCamera();
        } else {
            // The preview may already run without a surface; the camera allows setting it once then.
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }
}
