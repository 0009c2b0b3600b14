/*
 * Builds NV21 preview frames holding a synthetic face box and registers that face with the face
 * engine. OpenedCamera records the camera the app opens, so tests can push frames through its
 * preview callback. Tests call storeFace before building the screen under test.
 */
package com.fentedex.faceid;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fentedex.faceid.data.FaceDataManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Synthetic camera frames of a face for the face engine stand-ins, and the camera the app opened last. */
public final class FaceFrames {

    /** ShadowCamera that keeps the camera the app opened last, to feed it frames. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Static, so it outlives a single test; tests reset it to null before starting a screen.
         */
        public static Camera last;

        @Implementation
        protected static Camera open(int id) {
            // Delegates to the normal shadow and only records the result.
            return last = ShadowCamera.open(id);
        }
    }

    /** NV21 frame: a bright-bordered box in the middle, inner halves bright|dark (other: swapped). */
    public static byte[] face(int w, int h, boolean other) {
        // NV21 is a w*h luma plane followed by w*h/2 chroma bytes. Only luma is written and chroma
        // stays zero; at 640x480 the array is 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Border thickness: a width of 640 gives 8 pixels.
        int e = w / 80;
        for (int y = h / 4; y < h * 3 / 4; y++) {
            for (int x = w / 4; x < w * 3 / 4; x++) {
                // At 640x480 the box spans x 160..479 and y 120..359, with an 8-pixel border. With
                // other false, x below 320 is bright, so the two variants differ only inside the
                // border.
                boolean border = x < w / 4 + e || x >= w * 3 / 4 - e || y < h / 4 + e || y >= h * 3 / 4 - e;
                frame[y * w + x] = (byte) (border || (x < w / 2) != other ? 255 : 0);
            }
        }
        return frame;
    }

    /** Stores the feature of face(w, h, false) as the registered face. */
    public static void storeFace(Context context, int w, int h) {
        AFR_FSDKFace stored = new AFR_FSDKFace();
        // Passes the same rectangle that face() draws, so the stored feature describes just the
        // box.
        new AFR_FSDKEngine().AFR_FSDK_ExtractFRFeature(face(w, h, false), w, h, AFR_FSDKEngine.CP_PAF_NV21,
                new Rect(w / 4, h / 4, w * 3 / 4, h * 3 / 4), 0, stored);
        new FaceDataManager().saveFace(context, stored);
    }
}
