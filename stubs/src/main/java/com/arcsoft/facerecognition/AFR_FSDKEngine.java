// Stand-in for the ArcSoft face recognition SDK's AFR_FSDKEngine. Instead of the native model, the
// feature is the face box's luma on an 8x8 grid (cell means), and two features match by
// 1 - mean absolute difference / 255.
// The app id and key are passed through, not checked.
package com.arcsoft.facerecognition;

import android.graphics.Rect;

public class AFR_FSDKEngine {
    /** NV21, the camera preview format. */
    public static final int CP_PAF_NV21 = 2050;
    private static final int GRID = 8;

    public AFR_FSDKError AFR_FSDK_InitialEngine(String appId, String key) {
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    public AFR_FSDKError AFR_FSDK_GetVersion(AFR_FSDKVersion version) {
        version.version = "stand-in 1.0";
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    /** Fills out with the feature of the face box (clipped to the frame) in the NV21 frame. */
    public AFR_FSDKError AFR_FSDK_ExtractFRFeature(byte[] data, int width, int height, int format,
                                                   Rect face, int degree, AFR_FSDKFace out) {
        // format and degree are never read: the box is averaged from the first width*height bytes
        // as luma, unrotated, where the SDK decodes the named format and uses the face angle.
        Rect box = face == null ? null : new Rect(face);
        if (data == null || out == null || width <= 0 || height <= 0 || data.length < width * height
                || box == null || !box.intersect(0, 0, width, height) || box.isEmpty()) {
            return new AFR_FSDKError(AFR_FSDKError.MERR_INVALID_PARAM);
        }
        byte[] feature = new byte[GRID * GRID];
        for (int gy = 0; gy < GRID; gy++) {
            int y0 = box.top + box.height() * gy / GRID;
            int y1 = Math.max(y0 + 1, box.top + box.height() * (gy + 1) / GRID);
            for (int gx = 0; gx < GRID; gx++) {
                int x0 = box.left + box.width() * gx / GRID;
                int x1 = Math.max(x0 + 1, box.left + box.width() * (gx + 1) / GRID);
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        sum += data[y * width + x] & 0xff;
                    }
                }
                feature[gy * GRID + gx] = (byte) (sum / ((long) (y1 - y0) * (x1 - x0)));
            }
        }
        out.featureData = feature;
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    /** Scores two features: 1 - mean |a - b| / 255, or 0 when they are empty or differ in length. */
    public AFR_FSDKError AFR_FSDK_FacePairMatching(AFR_FSDKFace a, AFR_FSDKFace b, AFR_FSDKMatching score) {
        if (score == null) {
            return new AFR_FSDKError(AFR_FSDKError.MERR_INVALID_PARAM);
        }
        byte[] fa = a == null ? null : a.featureData;
        byte[] fb = b == null ? null : b.featureData;
        if (fa == null || fb == null || fa.length == 0 || fa.length != fb.length) {
            score.score = 0;
            return new AFR_FSDKError(AFR_FSDKError.MERR_INVALID_PARAM);
        }
        long diff = 0;
        for (int i = 0; i < fa.length; i++) {
            diff += Math.abs((fa[i] & 0xff) - (fb[i] & 0xff));
        }
        score.score = 1f - (float) diff / fa.length / 255f;
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    public AFR_FSDKError AFR_FSDK_UninitialEngine() {
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }
}
