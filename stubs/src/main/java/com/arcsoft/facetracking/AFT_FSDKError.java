// Stand-in for the ArcSoft face tracking SDK's AFT_FSDKError: the result code of an engine call.
package com.arcsoft.facetracking;

public class AFT_FSDKError {
    public static final int MOK = 0;
    public static final int MERR_INVALID_PARAM = 2;
    private final int code;

    AFT_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
