// Stand-in for the ArcSoft face recognition SDK's AFR_FSDKError: the result code of an engine call.
package com.arcsoft.facerecognition;

public class AFR_FSDKError {
    public static final int MOK = 0;
    public static final int MERR_INVALID_PARAM = 2;
    private final int code;

    AFR_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
