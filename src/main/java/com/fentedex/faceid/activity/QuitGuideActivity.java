/*
 * Shows a dialog-style prompt whose layout resource comes from the quit_guide_layout_id extra,
 * inflated into the fl_contain container; without that extra the activity closes at once. Taps on
 * the surrounding rl_parent, and the prompt's cancel button, shrink the container away before
 * finishing, while back only shakes it. For the overlay prompt layout, OK opens the overlay
 * settings and finishes, and quit sets RESULT_FIRST_USER before the same exit.
 */
package com.fentedex.faceid.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.fentedex.faceid.R;
import com.fentedex.faceid.util.PermissionUtils;
import com.fentedex.faceid.util.DensityUtils;

public class QuitGuideActivity extends BaseActivity implements View.OnClickListener {

    private int layoutId = 0;
    private float originX = 0;
    private ObjectAnimator shakeAnimator;
    private ScaleAnimation exitAnimation;
    /**
     * Set when the exit animation begins, so repeated taps do not restart it.
     */
    private boolean animationStarted;

    private void addDialogLayout() {
        View dialogView = getLayoutInflater().inflate(layoutId, null);
        ((ViewGroup) findViewById(R.id.fl_contain)).addView(dialogView, 0);
        findViewById(R.id.rl_parent).setOnClickListener(this);
        // An empty listener makes the prompt clickable, so taps inside it are consumed and do not
        // reach rl_parent's dismiss handler.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (layoutId == R.layout.dialog_quit_draw_over_all_prompt) {
            dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.openOverlaySettings(QuitGuideActivity.this);
                    finish();
                }
            });
            dialogView.findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuitGuideActivity.this.setResult(RESULT_FIRST_USER);
                    exitWithAnimation();

                }
            });
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cancel
                    exitWithAnimation();
                }
            });
        }
    }

    private void exitWithAnimation() {
        if (exitAnimation == null) {
            // Scales from full size to zero on both axes around the container's centre.
            exitAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            exitAnimation.setDuration(300);
            // Keeps the container at zero size after the last frame, until finish runs in
            // onAnimationEnd.
            exitAnimation.setFillAfter(true);
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationStarted = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                    // Zero transition resources replace the default closing animation after the
                    // scale-out.
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (!animationStarted)
            findViewById(R.id.fl_contain).startAnimation(exitAnimation);
    }

    /**
     * Before the first window focus the animator is still null, so back does nothing; a shake
     * already running is not restarted.
     */
    @Override
    public void onBackPressed() {
        // Shake the dialog instead of closing it.
        if (shakeAnimator != null && !shakeAnimator.isRunning())
            shakeAnimator.start();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_parent:

                exitWithAnimation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_guide);
        if (getIntent().hasExtra("quit_guide_layout_id")) {
            layoutId = getIntent().getIntExtra("quit_guide_layout_id", 0);
        } else {
            finish();
            return;
        }
        addDialogLayout();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            final View view = findViewById(R.id.fl_contain);
            // X is read once, after layout has placed the view, so every shake starts and ends at
            // the same spot.
            if (originX == 0)
                originX = view.getX();
            if (shakeAnimator == null) {
                // Moves 8 dp left, then 8 dp right of the origin, then back; at 100 ms per run
                // with three repeats, the shake plays four runs, 400 ms in all.
                shakeAnimator = ObjectAnimator.ofFloat(view, "X", originX, originX - DensityUtils.dpToPx(this, 8), originX + DensityUtils.dpToPx(this, 8), originX);
                shakeAnimator.setDuration(100);
                shakeAnimator.setRepeatCount(3);
            }
        }
    }
}
