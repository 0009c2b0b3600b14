/*
 * Tests the overlay and runtime permissions and opens the system screens where the user grants
 * them. The checks only read state. The openers go through start, which adds a new-task flag for
 * non-Activity contexts. The maker-specific opener tries its own screen first and falls back to
 * the app details screen.
 */
package com.fentedex.faceid.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Checks of the overlay and runtime permissions, and the settings screens that grant them.
 */
public class PermissionUtils {

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 the overlay permission is granted at install, so older devices pass without
        // calling the API 23 method.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        // For runtime permissions such as CAMERA, which hasRequiredPermissions does not cover.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Face unlock needs the overlay permission to show over the lock screen. */
    public static boolean hasRequiredPermissions(Context context) {
        // Only the overlay permission counts here. Runtime permissions are tested separately with
        // hasPermission.
        return canDrawOverlays(context);
    }

    /** Opens the system screen that allows this app to draw over other apps. */
    public static void openOverlaySettings(Context context) {
        // The package: URI opens the screen on this app's own entry instead of the full list of
        // apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        start(context, intent);
    }

    /**
     * Opens the maker's permission screen for this app (MIUI's permission editor), or the app's
     * details screen where the device has no such screen.
     */
    public static void openSpecialOverlaySettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // Names this app so the editor opens on its entry.
        intent.putExtra("extra_pkgname", context.getPackageName());
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
