/*
 * Holds one shared instance that opens a new RatingDialog on the given activity each time show is
 * called.
 */
package com.fentedex.faceid.manager;

import android.app.Activity;

import com.fentedex.faceid.view.dialog.RatingDialog;

/**
 * Shows the rating prompt.
 */
public class RateManager {
    private static final RateManager INSTANCE = new RateManager();

    private RateManager() {
    }

    public static RateManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        new RatingDialog(activity).show();
    }
}
