/*
 * Opens a link with an ACTION_VIEW intent. A store link is pinned to the store app when
 * PackageUtils finds it installed, and the pin is dropped if that launch fails. Every launch
 * failure ends silently, so callers get no signal.
 */
package com.fentedex.faceid.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links, store links in the store app when it is installed.
 */
public class LinkUtils {
    private static final String STORE_PACKAGE = "com.android.vending";

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without a new task makes
            // startActivity throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Matches the market: scheme and web store links. Any other link opens like an ordinary
        // URL.
        boolean storeUrl = url.startsWith("market://") || url.contains("play.google.com/store");
        if (storeUrl && PackageUtils.isInstalled(context, STORE_PACKAGE)) {
            intent.setPackage(STORE_PACKAGE);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The store app could not take it: any app that views the link may.
            if (intent.getPackage() != null) {
                intent.setPackage(null);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
    }
}
