// Stand-in for the ArcSoft face tracking SDK's AFT_FSDKVersion: filled in by AFT_FSDK_GetVersion.
package com.arcsoft.facetracking;

public class AFT_FSDKVersion {
    String version = "";

    @Override
    public String toString() {
        return version;
    }
}
