/*
 * Resolves ad ids from the app preferences and falls back to the caller's default. Each network
 * gets its own key prefix.
 */
package com.fentedex.faceid.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Ad unit and placement ids: the id configured in the app preferences for a slot, else the
 * default the caller gives. Both networks may use the same slot key, so each has its own prefix.
 */
public class AdConfig {

    public static String getAdmobUnitId(Context context, String key, String defaultId) {
        // For example, the key "home" is looked up as "admob_home" here and as "facebook_home" in
        // getFacebookPlacementId.
        return get(context, "admob_" + key, defaultId);
    }

    public static String getFacebookPlacementId(Context context, String key, String defaultId) {
        return get(context, "facebook_" + key, defaultId);
    }

    private static String get(Context context, String key, String defaultId) {
        String id = PrefsUtils.getAppPreferences(context).getString(key, null);
        // An empty stored string is treated like a missing one, so both return the default.
        return TextUtils.isEmpty(id) ? defaultId : id;
    }
}
