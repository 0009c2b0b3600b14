// Stand-in for the ArcSoft face tracking SDK's AFT_FSDKEngine. Instead of the native tracker it
// takes the bounding box of the bright pixels (luma >= 128) in the frame's Y plane as the one face.
// The app id and key are passed through, not checked.
package com.arcsoft.facetracking;

import android.graphics.Rect;

import java.util.List;

public class AFT_FSDKEngine {
    public AFT_FSDKError AFT_FSDK_InitialFaceEngine(String appId, String key, int orient, int scale, int maxFaces) {
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }

    public AFT_FSDKError AFT_FSDK_GetVersion(AFT_FSDKVersion version) {
        version.version = "stand-in 1.0";
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }

    /** Adds the face found in the frame to out; a frame without bright pixels adds nothing. */
    public AFT_FSDKError AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format,
                                                   List<AFT_FSDKFace> out) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height || out == null) {
            return new AFT_FSDKError(AFT_FSDKError.MERR_INVALID_PARAM);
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
            out.add(new AFT_FSDKFace(new Rect(left, top, right + 1, bottom + 1), 0));
        }
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }

    public AFT_FSDKError AFT_FSDK_UninitialFaceEngine() {
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }
}
