// Stand-in for the ArcSoft face detection SDK's AFD_FSDKEngine. Instead of the native detector it
// takes the bounding box of the bright pixels (luma >= 128) in the frame's Y plane as the one face.
// The app id and key are passed through, not checked.
package com.arcsoft.facedetection;

import android.graphics.Rect;

import java.util.List;

public class AFD_FSDKEngine {
    /** NV21, the camera preview format. */
    public static final int CP_PAF_NV21 = 2050;
    /** Orientation priority: all angles, upright first. */
    public static final int AFD_OPF_0_HIGHER_EXT = 5;

    public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appId, String key, int orient, int scale, int maxFaces) {
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    /** Adds the face found in the frame to out; a frame without bright pixels adds nothing. */
    public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format,
                                                         List<AFD_FSDKFace> out) {
        // The format argument is never read: the first width*height bytes are taken as luma
        // whatever format names, where the SDK reads data in the pixel format that format gives.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height || out == null) {
            return new AFD_FSDKError(AFD_FSDKError.MERR_INVALID_PARAM);
        }
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((data[y * width + x] & 0xff) >= 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right >= 0) {
            out.add(new AFD_FSDKFace(new Rect(left, top, right + 1, bottom + 1), 0));
        }
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }
}
