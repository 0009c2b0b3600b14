/*
 * Hands every caller the same private preferences file by name, so a flag written on one screen
 * can be read on another, as the tests do.
 */
package com.fentedex.faceid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app keeps all its settings and flags in one preferences file.
 */
public class PrefsUtils {
    private static final String PREFS_NAME = "faceid_prefs";

    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
