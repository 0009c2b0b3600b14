/*
 * Shows a mirrored camera preview, finds faces in each preview frame with the tracking engine, and
 * passes at most one frame at a time to a background recognition loop that scores the face against
 * the faces loaded from FaceDataManager. The field capturedFrame is the hand-off slot between the
 * two: onPreview fills it, together with trackedFace, only while it is null, and
 * RecognitionLoop.loop sets it back to null once the frame is scored. The tracking engine is
 * started in onCreate and released in finish, while the recognition engine is started in the
 * loop's setup and released in its over.
 */
package com.fentedex.faceid.activity;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.arcsoft.facerecognition.AFR_FSDKVersion;
import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.arcsoft.facetracking.AFT_FSDKVersion;
import com.guo.android_extend.java.AbsLoop;
import com.guo.android_extend.java.ExtByteArrayOutputStream;
import com.guo.android_extend.tools.CameraHelper;
import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;
import com.fentedex.faceid.R;
import com.fentedex.faceid.data.FaceDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DetectorActivity extends AppCompatActivity
        implements View.OnTouchListener, CameraSurfaceView.OnCameraListener {
    private final String className = getClass().getSimpleName();
    private FaceDataManager faceStore;
    private CameraSurfaceView cameraView;
    private CameraGLSurfaceView glSurfaceView;
    private Camera camera;
    private Handler handler;
    private TextView statusText, nameText;
    private ImageView faceImage;
    private int previewFormat, previewWidth, previewHeight;
    /**
     * Rotation in degrees that onCreate hands, with mirrorPreview, to setupGLSurafceView for
     * rendering the preview.
     */
    private int cameraOrientation = 270;
    private boolean mirrorPreview = true;
    /**
     * Written by onPreview and read and cleared by RecognitionLoop on its own thread; volatile
     * makes each side see the other's latest write. A null value means the slot is free.
     */
    private volatile byte[] capturedFrame = null;
    /**
     * Dims the status text to half opacity and the face image to 128 of 255; onPreview schedules
     * it 3 seconds after a frame with no face.
     */
    private Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setAlpha(0.5f);
            faceImage.setImageAlpha(128);
        }
    };

    /**
     * Detaches the camera listener first so no further frames reach onPreview, then stops the
     * recognition loop, whose over releases the recognition engine, and only then releases the
     * tracking engine that onPreview uses.
     */
    @Override
    public void finish() {
        cameraView.setOnCameraListener(null);
        if (recognitionLoop != null) recognitionLoop.shutdown();
        this.trackEngine.AFT_FSDK_UninitialFaceEngine();
        super.finish();
    }

    public void stopCameraPreview() {
        cameraView.setOnCameraListener(null);
        if (camera != null) camera.stopPreview();
    }

    private AFT_FSDKVersion trackVersion = new AFT_FSDKVersion();
    private AFT_FSDKEngine trackEngine = new AFT_FSDKEngine();
    private AFT_FSDKFace trackedFace = null;
    /**
     * Output list refilled by each detect call in onPreview and cleared before that call returns,
     * so it holds the faces of one frame only.
     */
    private List<AFT_FSDKFace> trackedFaces = new ArrayList<>();
    /**
     * Loaded once in onCreate; every captured face is scored against each entry.
     */
    private List<AFR_FSDKFace> registeredFaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detecter);

        this.faceStore = new FaceDataManager();
        this.registeredFaces = this.faceStore.getFaces(this);
        // setupCamera opens the camera with this id and asks for this preview size and format,
        // then corrects the size to what the camera really uses.
        this.cameraId = 1;
        this.previewWidth = 1280;
        this.previewHeight = 960;
        this.previewFormat = ImageFormat.NV21;
        this.handler = new Handler();

        glSurfaceView = findViewById(R.id.glsurfaceView);
        cameraView = findViewById(R.id.surfaceView);
        cameraView.setOnCameraListener(this);
        cameraView.setupGLSurafceView(glSurfaceView, true, mirrorPreview, cameraOrientation);

        this.statusText = findViewById(R.id.textView);
        this.statusText.setText("");
        this.nameText = findViewById(R.id.tv_name);
        this.nameText.setText("");
        this.faceImage = findViewById(R.id.imageView);
        // Starts the tracking engine with the application id and tracking key; it must be ready
        // before onPreview calls AFT_FSDK_FaceFeatureDetect.
        this.trackEngine.AFT_FSDK_InitialFaceEngine(FaceDataManager.FaceKeys.APP_ID.getValue(),
                FaceDataManager.FaceKeys.FT_KEY.getValue(), 5, 16, 5);
        this.trackEngine.AFT_FSDK_GetVersion(this.trackVersion);
        startRecognition();
    }

    public void onFaceMatched() {
    }

    private int cameraId;

    /**
     * Asks the camera to focus at the touched point, calls performClick when the finger lifts so
     * click handling and accessibility still work, and returns false so the event is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        CameraHelper.touchFocus(this.camera, event, view, new Camera.AutoFocusCallback() {
            public void onAutoFocus(boolean success, Camera focusCamera) {
            }
        });
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        return false;
    }

    @Override
    public void onBeforeRender(CameraFrameData frameData)
    {
    }

    /**
     * If setting the parameters throws, the error is only printed and the camera keeps its own
     * settings. The size is then read back, so previewWidth and previewHeight describe the frames
     * actually delivered, which RecognitionLoop relies on to read capturedFrame.
     */
    @Override
    public Camera setupCamera() {
        this.camera = Camera.open(this.cameraId);
        try
        {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setPreviewSize(this.previewWidth, this.previewHeight);
            parameters.setPreviewFormat(this.previewFormat);
            this.camera.setParameters(parameters);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (this.camera != null)
        {
            // The camera may not support the requested size, so read back what it actually uses
            this.previewWidth = this.camera.getParameters().getPreviewSize().width;
            this.previewHeight = this.camera.getParameters().getPreviewSize().height;
        }
        return this.camera;
    }

    @Override
    public void setupChanged(int format, int width, int height) {
    }

    @Override
    public boolean startPreviewLater()
    {
        return false;
    }

    /**
     * Returns one Rect per detected face for drawing: two faces give a two-entry array, no face
     * gives an empty one.
     */
    @Override
    public Object onPreview(byte[] data, int width, int height, int format, long timestamp)
    {
        this.trackEngine.AFT_FSDK_FaceFeatureDetect(data, width, height, 2050, this.trackedFaces);
        for (AFT_FSDKFace face : this.trackedFaces) {
        }

        // Keep one frame with a face for the recognition loop until it has been processed
        if (this.capturedFrame == null) {
            if (!this.trackedFaces.isEmpty())
            {
                // trackedFaces is cleared at the end of this call and refilled by the next one, so
                // the first face and the frame bytes are copied before being handed to the loop.
                this.trackedFace = this.trackedFaces.get(0).clone();
                this.capturedFrame = data.clone();
            }
            else
            {
                // Runs only while the slot is free, so frames that arrive while a capture is being
                // scored never schedule the fade.
                this.handler.postDelayed(this.fadeRunnable, 3000L);
            }

        }

        Rect[] faceRects = new Rect[this.trackedFaces.size()];
        for (int i = 0; i < this.trackedFaces.size(); i++)
        {
            faceRects[i] = new Rect(this.trackedFaces.get(i).getRect());
        }
        // Emptied here so the next detect call starts from an empty list.
        this.trackedFaces.clear();

        return faceRects;
    }

    @Override
    public void onAfterRender(CameraFrameData frameData) {
    }


    /**
     * Creates the loop on first use and starts it.
     */
    public void startRecognition() {
        if (this.recognitionLoop == null) this.recognitionLoop = new RecognitionLoop();
        this.recognitionLoop.start();
    }

    private RecognitionLoop recognitionLoop = null;

    /**
     * setup starts the recognition engine before the first loop call, loop is run repeatedly and
     * does work only when capturedFrame holds a frame, and over releases the engine when the loop
     * is shut down.
     */
    class RecognitionLoop extends AbsLoop {
        AFR_FSDKVersion version = new AFR_FSDKVersion();
        AFR_FSDKEngine engine = new AFR_FSDKEngine();
        AFR_FSDKFace faceFeature = new AFR_FSDKFace();
        @Override
        public void loop() {
            if (capturedFrame != null) {

                // Extracts a feature from the NV21 frame using the rectangle and angle of the face
                // stored with it; previewWidth and previewHeight must match the frame, which
                // setupCamera ensures by reading the real size back.
                engine.AFR_FSDK_ExtractFRFeature(capturedFrame, previewWidth, previewHeight, AFR_FSDKEngine.CP_PAF_NV21, trackedFace.getRect(), trackedFace.getDegree(), this.faceFeature);
                AFR_FSDKMatching score = new AFR_FSDKMatching();

                // Best score against all registered faces
                float bestScore = 0;
                // bestScore starts at 0, so with no registered faces nothing can match. Example:
                // scores 0.42 and 0.71 leave 0.71, which passes the 0.6 threshold below and calls
                // onFaceMatched.
                for (AFR_FSDKFace face : registeredFaces) {
                    engine.AFR_FSDK_FacePairMatching(this.faceFeature, face, score);
                    bestScore = bestScore < score.getScore() ? score.getScore() : bestScore;
                }

                // Compresses only the face rectangle of the stored frame to JPEG at quality 80
                // into jpegStream.
                YuvImage yuvImage = new YuvImage(capturedFrame, ImageFormat.NV21, previewWidth, previewHeight, null);
                ExtByteArrayOutputStream jpegStream = new ExtByteArrayOutputStream();
                yuvImage.compressToJpeg(trackedFace.getRect(), 80, jpegStream);

                try {
                    jpegStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bestScore > 0.6f) {
                    onFaceMatched();
                }
                // Frees the slot so onPreview can store the next frame with a face; it stays the
                // last step so onPreview cannot replace the frame while it is still being read.
                capturedFrame = null;
            }
        }

        @Override
        public void setup() {
            engine.AFR_FSDK_InitialEngine(FaceDataManager.FaceKeys.APP_ID.getValue(), FaceDataManager.FaceKeys.FR_KEY.getValue());
            engine.AFR_FSDK_GetVersion(this.version);
        }

        @Override
        public void over() {
            engine.AFR_FSDK_UninitialEngine();
        }
    }
}
