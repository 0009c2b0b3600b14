/*
 * Shows a single screen about missing permissions, whose button hands the user over to
 * GuideActivity.
 */
package com.fentedex.faceid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentedex.faceid.R;

/**
 * Tells the user that face unlock lacks its permissions; the button opens the permission guide.
 */
public class FaceIDErrorRemindActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_id_error_remind);
        findViewById(R.id.btn_grant).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, GuideActivity.class));
        // Finishing removes this screen from the back stack, so pressing back in the guide does
        // not return to the error.
        finish();
    }
}
