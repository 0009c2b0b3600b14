/*
 * Reads the model, OS release and telephony device id that the usage report sends. Each call reads
 * live values and keeps no state.
 */
package com.fentedex.faceid.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts for the usage report.
 */
public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device id, or "" where there is none or the system refuses it (Android 10 and later). */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        // The broad catch also covers the SecurityException that getDeviceId throws without the
        // phone-state permission, so callers always get a string.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager and a null id both end as "".
            String id = manager == null ? null : manager.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
