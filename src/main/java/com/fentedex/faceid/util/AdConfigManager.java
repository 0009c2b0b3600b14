/*
 * Holds one shared factory that builds a fresh AdRequest for each ad load, with no options set on
 * the builder.
 */
package com.fentedex.faceid.util;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the requests of the Google ad loads.
 */
public class AdConfigManager {
    private static final AdConfigManager INSTANCE = new AdConfigManager();

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
