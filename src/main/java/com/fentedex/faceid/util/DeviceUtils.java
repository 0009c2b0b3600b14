/*
 * Tells whether the device maker needs its own extra permission step, by comparing
 * Build.MANUFACTURER without regard to case.
 */
package com.fentedex.faceid.util;

import android.os.Build;

/**
 * Facts about the device maker.
 */
public class DeviceUtils {

    /** True on makers whose system adds its own pop-up window permission (Xiaomi's MIUI). */
    public static boolean needsSpecialPermission() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
