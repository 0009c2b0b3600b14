/*
 * Builds a market: scheme link to a package's store page, the form LinkUtils sends to the store
 * app.
 */
package com.fentedex.faceid.util;

import android.net.Uri;

public class CommonUtils {

    /** The store page of a package. */
    public static Uri getMarketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }
}
