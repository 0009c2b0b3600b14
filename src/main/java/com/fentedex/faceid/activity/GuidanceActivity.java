/*
 * Serves as the entry screen for face registration. The start button opens RegisterFaceActivity
 * when the device reports a front camera, and otherwise shows a notice dialog. The cancel view and
 * the back view both go through onBackPressed. Callers that pass the boolean extra
 * description_layout_btn as true get the screen without its start and cancel row, so only the back
 * view remains.
 */
package com.fentedex.faceid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentedex.faceid.R;

public class GuidanceActivity extends com.fentedex.faceid.activity.BaseActivity implements View.OnClickListener {
    private Button startButton;
    private TextView cancelButton;
    private View startCancelLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_layout_btn:
                // The front camera check runs on every tap, so it reflects the package manager's
                // answer at that moment.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                    startActivity(new Intent(GuidanceActivity.this, RegisterFaceActivity.class));
                    // This screen closes 100 ms after registration was opened; with the no-camera
                    // dialog it stays, so the dialog stays with it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                } else {
                    showDialogNoCameraFront();
                }
                break;
            // Cancel and back views fall through to one handler, so both behave like the system
            // back key.
            case R.id.cancel_layout_btn:
            case R.id.back_guidance:
                onBackPressed();

                break;
        }

    }

    private void showDialogNoCameraFront() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GuidanceActivity.this);
        // Not cancelable, so back presses and outside taps leave it up; only the OK button closes
        // it.
        builder.setCancelable(false);
        builder.setTitle(R.string.no_camera_front_title).setView(R.layout.dialog_no_feature);
        builder.setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guidance);
        startButton = findViewById(R.id.start_layout_btn);
        cancelButton = findViewById(R.id.cancel_layout_btn);
        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        startCancelLayout = findViewById(R.id.start_cancel_btn_layout);
        // The extra defaults to false, so an intent without it shows the start and cancel row.
        if (getIntent().getBooleanExtra("description_layout_btn", false)) {
            startCancelLayout.setVisibility(View.GONE);
        } else {
            startCancelLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.back_guidance).setOnClickListener(this);
    }

}
