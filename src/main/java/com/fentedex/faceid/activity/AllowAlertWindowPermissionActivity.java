/*
 * Bridges to the system overlay-permission screen and closes as soon as the permission is granted.
 */
package com.fentedex.faceid.activity;

import android.os.Bundle;

import com.fentedex.faceid.util.PermissionUtils;

/**
 * Opens the overlay settings on top of itself. Once overlays are allowed it closes, so the
 * guide's polling, which starts it again at that moment, brings the user back to the guide.
 */
public class AllowAlertWindowPermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started again by the polling once overlays are allowed: then there is nothing to open.
        if (!PermissionUtils.canDrawOverlays(this)) {
            PermissionUtils.openOverlaySettings(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the settings with overlays allowed closes
        // this screen.
        if (PermissionUtils.canDrawOverlays(this)) {
            finish();
        }
    }
}
