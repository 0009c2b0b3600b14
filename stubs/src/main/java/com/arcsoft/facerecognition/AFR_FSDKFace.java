// Stand-in for the ArcSoft face recognition SDK's AFR_FSDKFace: a face feature, kept as bytes so
// that it can be stored and read back.
package com.arcsoft.facerecognition;

public class AFR_FSDKFace {
    byte[] featureData;

    public AFR_FSDKFace() {
    }

    public AFR_FSDKFace(byte[] featureData) {
        this.featureData = featureData;
    }

    public byte[] getFeatureData() {
        return featureData;
    }
}
