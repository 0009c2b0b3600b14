// Stand-in for the ArcSoft face recognition SDK's AFR_FSDKMatching: the score of a pair match.
package com.arcsoft.facerecognition;

public class AFR_FSDKMatching {
    float score;

    public float getScore() {
        return score;
    }
}
