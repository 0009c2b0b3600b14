// Stand-in for the ArcSoft face tracking SDK's AFT_FSDKEngine. Instead of the native tracker it
// takes the bounding box of the bright pixels (luma >= 128) in the frame's Y plane as the one face.
// The app id and key are passed through, not checked.
package com.arcsoft.facetracking;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facedetection.AFD_FSDKFace;

import java.util.ArrayList;
import java.util.List;

public class AFT_FSDKEngine {
    public AFT_FSDKError AFT_FSDK_InitialFaceEngine(String appId, String key, int orient, int scale, int maxFaces) {
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }

    public AFT_FSDKError AFT_FSDK_GetVersion(AFT_FSDKVersion version) {
        version.version = "stand-in 1.0";
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }

    /** Adds the face found in the frame to out, found the way the detection engine finds it. */
    public AFT_FSDKError AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format,
                                                   List<AFT_FSDKFace> out) {
        // Each call runs a fresh still-image detection and keeps nothing between frames, where the
        // SDK's tracker follows faces from one preview frame to the next.
        List<AFD_FSDKFace> found = new ArrayList<>();
        AFD_FSDKError error = new AFD_FSDKEngine().AFD_FSDK_StillImageFaceDetection(data, width, height, format, found);
        if (out == null) {
            return new AFT_FSDKError(AFT_FSDKError.MERR_INVALID_PARAM);
        }
        for (AFD_FSDKFace face : found) {
            out.add(new AFT_FSDKFace(face.getRect(), face.getDegree()));
        }
        return new AFT_FSDKError(error.getCode());
    }

    public AFT_FSDKError AFT_FSDK_UninitialFaceEngine() {
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }
}
