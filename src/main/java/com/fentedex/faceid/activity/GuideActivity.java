/*
 * Guides the user through granting drawing over other apps and the camera before sending them to
 * SettingsActivity. onCreate first decides whether a special overlay step applies. initViews then
 * fills up to two on-screen slots with whichever grants are missing, coded 1 for overlay and 4 for
 * camera; if none are missing it skips straight to settings. Taps on a slot start that grant's
 * flow, and onResume and onRequestPermissionsResult restyle finished slots as ready. The go button
 * either continues or shows a skip dialog. Every route to settings adds a from extra when no faces
 * are stored.
 */
package com.fentedex.faceid.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fentedex.faceid.R;
import com.fentedex.faceid.data.FaceDataManager;
import com.fentedex.faceid.util.PermissionUtils;
import com.fentedex.faceid.util.DeviceUtils;
import com.fentedex.faceid.view.dialog.SettingGuideDialog;
import com.fentedex.faceid.view.dialog.SkipGuideDialog;

import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private TextView guideOneText;
    private TextView guideTwoText;
    private TextView guideOneDesc;
    private TextView guideTwoDesc;
    private TextView goButton;
    private View guideOneLayout;
    private View guideTwoLayout;
    /**
     * Two slots in display order: 0 means empty, 1 the overlay grant, 4 the camera grant. Slot 0
     * is filled before slot 1.
     */
    private int[] permissionStates;
    private FaceDataManager faceDataManager;
    private SkipGuideDialog skipGuideDialog;
    /**
     * Set in onCreate from DeviceUtils before initViews reads it; nothing sets it back to false.
     */
    private boolean specialPermissionNeeded;
    /**
     * Becomes true as soon as the special overlay settings screen is opened from the dialog; from
     * then on onClick and onResume treat the overlay slot as done.
     */
    private boolean specialPermissionGranted;
    /**
     * Volatile because the polling thread reads it while onDestroy writes it on the main thread.
     */
    private volatile boolean destroyed = false;
    private boolean overlayPollingStarted = false;

    /**
     * Shared by both slot buttons' SettingGuideDialog. Confirm either opens the special overlay
     * settings, or starts the in-app overlay explanation screen and begins polling for the grant;
     * cancel does nothing.
     */
    private SettingGuideDialog.OnGuideActionListener permissionListener = new SettingGuideDialog.OnGuideActionListener() {
        @Override
        public void onConfirm() {
            if (specialPermissionNeeded) {
                PermissionUtils.openSpecialOverlaySettings(GuideActivity.this);
                specialPermissionGranted = true;
            } else {
                startActivity(new Intent(GuideActivity.this, AllowAlertWindowPermissionActivity.class));
                startOverlayPolling();
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * @param type       permission type
     * @param descResId  permission description resource id
     * @param titleResId permission button title resource id
     */
    private void setPermissionItem(int type, int descResId, int titleResId) {
        // Fills the first empty slot; a call made when both are taken is ignored. initViews adds
        // the overlay item first, so when both grants are missing overlay lands in slot 0 and
        // camera in slot 1.
        if (permissionStates[0] == 0) {
            permissionStates[0] = type;
            guideOneText.setText(titleResId);
            guideOneDesc.setText(descResId);
        } else if (permissionStates[1] == 0) {
            permissionStates[1] = type;
            guideTwoText.setText(titleResId);
            guideTwoDesc.setText(descResId);
        }
    }

    private void initViews() {
        guideOneText = findViewById(R.id.tv_guide_one);
        guideTwoText = findViewById(R.id.tv_guide_two);
        guideOneDesc = findViewById(R.id.tv_guide_one_des);
        guideTwoDesc = findViewById(R.id.tv_guide_two_des);
        goButton = findViewById(R.id.tv_go);
        guideOneLayout = findViewById(R.id.ll_guide_one);
        guideTwoLayout = findViewById(R.id.ll_guide_two);


        guideOneText.setOnClickListener(this);
        guideTwoText.setOnClickListener(this);
        goButton.setOnClickListener(this);

        // Allocated here, so initViews must run before onClick or onResume read the array;
        // onCreate ensures that.
        permissionStates = new int[2];


        // specialPermissionNeeded forces the overlay slot even when canDrawOverlays already
        // returns true.
        if (!PermissionUtils.canDrawOverlays(this) || specialPermissionNeeded) {
            setPermissionItem(1, R.string.popup_tips3, R.string.grant_permission);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            setPermissionItem(4, R.string.camera_permission_des, R.string.grant_permission);

        }

        // An empty slot 0 means nothing was added, so no grant is missing: the screen closes and
        // settings open at once, and the return skips the slot-two check.
        if (permissionStates[0] == 0) {
            guideOneLayout.setVisibility(View.GONE);
            guideTwoLayout.setVisibility(View.GONE);

            finish();
            Intent intent = new Intent(this, SettingsActivity.class);
            List<AFR_FSDKFace> faces = faceDataManager.getFaces(this);

            // A null or empty face list marks the launch as coming from here, with this class's
            // simple name as the value.
            if (faces == null || faces.size() <= 0) {
                intent.putExtra("from", GuideActivity.class.getSimpleName());
            }
            startActivity(intent);
            return;
        }

        if (permissionStates[1] == 0) {
            guideTwoLayout.setVisibility(View.GONE);
        }

    }

    private void checkSpecialPermission() {
        if (DeviceUtils.needsSpecialPermission()) {
            specialPermissionNeeded = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go:
                // The flag becomes true only when the loop reaches the last index without a break.
                // Example: slots [4, 0] with camera granted: index 0 passes, index 1 matches
                // neither code, and i equals 1, so it turns true. With the camera denied, the loop
                // breaks at index 0 and the flag stays false.
                boolean allPermissionsGranted = false;
                for (int i = 0; i < permissionStates.length; i++) {
                    if ((permissionStates[i] == 1)) {
                        // Overlay counts as missing if the system check fails, or if the special
                        // step applies and its screen has not yet been opened.
                        if (!PermissionUtils.canDrawOverlays(this) || (specialPermissionNeeded && !specialPermissionGranted)) {
                            break;
                        }
                    } else if ((permissionStates[i] == 4)) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                    }
                    if (i == permissionStates.length - 1) {
                        allPermissionsGranted = true;
                    }
                }
                if (allPermissionsGranted) {
                    finish();
                    List<AFR_FSDKFace> faces = faceDataManager.getFaces(this);

                    Intent intent = new Intent(this, SettingsActivity.class);
                    if (faces == null || faces.size() <= 0) {
                        intent.putExtra("from", GuideActivity.class.getSimpleName());
                    }
                    startActivity(intent);
                } else {
                    // Built once and reused on later taps; its finish callback goes to settings
                    // the same way as the all-granted path.
                    if (skipGuideDialog == null) {
                        skipGuideDialog = new SkipGuideDialog(this, new PermissionFinishListener() {
                            @Override
                            public void onFinish() {
                                finish();
                                Intent intent = new Intent(GuideActivity.this, SettingsActivity.class);
                                List<AFR_FSDKFace> faces = faceDataManager.getFaces(GuideActivity.this);
                                if (faces == null || faces.size() <= 0) {
                                    intent.putExtra("from", GuideActivity.class.getSimpleName());
                                }
                                startActivity(intent);

                            }
                        });
                    }
                    skipGuideDialog.show();
                }

                break;
            case R.id.tv_guide_one:
                // Does nothing once this slot's grant is in place; the dialog is non-cancelable,
                // so the user must choose confirm or cancel.
                if (permissionStates[0] == 1) {
                    if (!PermissionUtils.canDrawOverlays(this) || (specialPermissionNeeded && !specialPermissionGranted)) {
                        SettingGuideDialog dialog = new SettingGuideDialog(this, permissionListener);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else if (permissionStates[0] == 4) {
                    //request permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 4 matches the camera slot code and is what
                        // onRequestPermissionsResult checks.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
                    }
                }
                break;
            case R.id.tv_guide_two:
                // Same handling as slot one, for the second slot.
                if (permissionStates[1] == 1) {
                    if (!PermissionUtils.canDrawOverlays(this) || (specialPermissionNeeded && !specialPermissionGranted)) {
                        SettingGuideDialog dialog = new SettingGuideDialog(this, permissionListener);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else if (permissionStates[1] == 4) {
                    //request permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        faceDataManager = new FaceDataManager();
        // Order matters: faceDataManager and specialPermissionNeeded must be ready before
        // initViews, which reads the flag and may query stored faces.
        checkSpecialPermission();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the polling thread at its next check.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each granted result for request code 4 marks the camera slot ready. Slot 0 is tried
        // first, so whichever slot actually holds code 4 is the one restyled.
        for (int i = 0; i < permissions.length; i++) {

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 4) {
                    if (permissionStates[0] == 4) {
                        guideOneText.setText(R.string.ready);
                        guideOneText.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_guide_grant_btn_bg));
                        guideOneText.setTextColor(getResources().getColor(R.color.white));

                    } else if (permissionStates[1] == 4) {
                        guideTwoText.setText(R.string.ready);
                        guideTwoText.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_guide_grant_btn_bg));
                        guideTwoText.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }
    }

    /**
     * overlayPollingStarted allows at most one polling thread per activity. The thread checks until overlays
     * are allowed or the activity is destroyed.
     */
    public void startOverlayPolling() {
        if (overlayPollingStarted)
            return;

        overlayPollingStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (destroyed)
                        break;
                    // Rechecks with no pause between attempts until overlays are allowed or the
                    // activity is destroyed.
                    if (!PermissionUtils.canDrawOverlays(GuideActivity.this)) {
                        continue;
                    }
                    // Once overlays are allowed, the thread relaunches the explanation screen with
                    // CLEAR_TOP and NO_HISTORY, sets destroyed, and leaves the loop.
                    Intent intent = new Intent(GuideActivity.this, AllowAlertWindowPermissionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    startActivity(intent);
                    destroyed = true;
                    return;

                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the slots on return from settings screens. The overlay slot turns ready when
        // overlays are allowed and no special step applies, or when the special step applies and
        // its screen was opened. The camera slot turns ready when the permission is held. Slots
        // holding 0 are skipped.
        for (int i = 0; i < permissionStates.length; i++) {
            if ((permissionStates[i] == 1)) {
                if ((PermissionUtils.canDrawOverlays(this) && !specialPermissionNeeded) || (specialPermissionNeeded && specialPermissionGranted)) {
                    if (i == 0) {
                        guideOneText.setText(R.string.ready);
                        guideOneText.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_guide_grant_btn_bg));
                        guideOneText.setTextColor(getResources().getColor(R.color.white));

                    } else if (i == 1) {
                        guideTwoText.setText(R.string.ready);
                        guideTwoText.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_guide_grant_btn_bg));
                        guideTwoText.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            } else if ((permissionStates[i] == 4)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (i == 0) {
                        guideOneText.setText(R.string.ready);
                        guideOneText.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_guide_grant_btn_bg));
                        guideOneText.setTextColor(getResources().getColor(R.color.white));
                    } else if (i == 1) {
                        guideTwoText.setText(R.string.ready);
                        guideTwoText.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_guide_grant_btn_bg));
                        guideTwoText.setTextColor(getResources().getColor(R.color.white));

                    }
                }
            }
        }
    }

    /**
     * Callback handed to SkipGuideDialog; the one built here closes this screen and opens
     * settings.
     */
    public interface PermissionFinishListener {
        void onFinish();
    }
}
