/*
 * Tells whether a package is installed by asking the package manager for its info and treating
 * NameNotFoundException as absent.
 */
package com.fentedex.faceid.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Which other apps are installed.
 */
public class PackageUtils {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for the bare info. Only success or the not-found exception matters; the
            // result is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Facebook ads come first where the Facebook app is installed. */
    public static boolean isFacebookPreferred(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }
}
