// Stand-in for the ArcSoft face tracking SDK's AFT_FSDKFace: one tracked face (box and angle).
package com.arcsoft.facetracking;

import android.graphics.Rect;

public class AFT_FSDKFace {
    private final Rect rect;
    private final int degree;

    AFT_FSDKFace(Rect rect, int degree) {
        this.rect = rect;
        this.degree = degree;
    }

    public Rect getRect() {
        return rect;
    }

    public int getDegree() {
        return degree;
    }

    /** A copy that stays valid when the engine's list is cleared. */
    @Override
    public AFT_FSDKFace clone() {
        return new AFT_FSDKFace(new Rect(rect), degree);
    }
}
