// Stand-in for the ArcSoft face recognition SDK's AFR_FSDKVersion: filled in by AFR_FSDK_GetVersion.
package com.arcsoft.facerecognition;

public class AFR_FSDKVersion {
    String version = "";

    @Override
    public String toString() {
        return version;
    }
}
