/*
 * Plays a looping animated hint in an alert dialog: a finger rises, taps, a switch turns on, and
 * the finger fades. It reports the user's choice through OnGuideActionListener. The OK button
 * calls onConfirm and the cancel image calls onCancel, each followed by dismiss. The back key
 * first plays an exit animation, then dismisses and calls onCancel. A receiver registered in the
 * constructor closes the dialog on the system close-dialogs broadcast, and dismiss() unregisters
 * it once. The animation starts from onAttachedToWindow and relies on the view fields that
 * onCreate fills through initViews.
 */
package com.fentedex.faceid.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.faceid.R;
import com.fentedex.faceid.util.DensityUtils;

public class SettingGuideDialog extends AlertDialog {

    private Context context;
    private OnGuideActionListener listener;
    private ImageView fingerView;
    private View clickCheckView;
    private View insideItemView;
    private View checkView;
    private View checkRoundView;
    private View mainLayout;
    /**
     * The whole hint timeline; its end listener restarts the same instance to loop it.
     */
    private AnimatorSet animatorSet;
    /**
     * Set when the back-key exit starts so a second back press cannot start another exit
     * animation; it is never reset.
     */
    private boolean closing;
    private View okButton;
    private final CloseReceiver closeReceiver;
    /**
     * Tracks whether closeReceiver is currently registered so that dismiss() unregisters it at
     * most once.
     */
    private boolean receiverRegistered;
    private TextView tvTitle;
    private TextView tvDesc;

    /**
     * The receiver is registered here, at construction, not when the dialog is shown, and the
     * first dismiss() unregisters it. A null context skips both the registration and the
     * unregistration.
     */
    public SettingGuideDialog(Context context, OnGuideActionListener listener) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.listener = listener;
        closing = false;
        closeReceiver = new CloseReceiver();
        if (context != null) {
            // The system sends this broadcast when system dialogs should close, for example when
            // the user goes home.
            context.registerReceiver(closeReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            receiverRegistered = true;
        }
    }

    /**
     * Must run after setContentView; before that, each lookup would find no view.
     */
    private void initViews() {
        fingerView = findViewById(R.id.iv_finger);
        clickCheckView = findViewById(R.id.iv_click_check);
        insideItemView = findViewById(R.id.item_inside);
        checkView = findViewById(R.id.check);
        checkRoundView = findViewById(R.id.check_round);
        mainLayout = findViewById(R.id.dialog_main_layout);
        okButton = findViewById(R.id.ok_button);
        tvTitle = findViewById(R.id.tv_guide_title);
        tvDesc = findViewById(R.id.tv_pop_desc);

    }

    @Override
    public void dismiss() {
        // The flag is cleared before unregistering. Later dismiss calls, from the receiver, a
        // button or the exit animation, then skip unregisterReceiver, which throws if the receiver
        // is not registered.
        super.dismiss();
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(closeReceiver);
        }
    }

    /**
     * One loop takes about 2600 ms: 600 ms finger rise, 300 ms tap, a 700 ms delay, a 500 ms
     * finger fade, then a 500 ms hold. The finger's starting translation is captured here so that
     * every loop resets to the same place.
     */
    private void startEntryAnimation() {
        animatorSet = new AnimatorSet();
        final float startX = fingerView.getTranslationX();
        final float startY = fingerView.getTranslationY();

        AnimatorSet fingerRiseSet = new AnimatorSet();
        // X animates from startX to startX, so it stays put; it only runs alongside the Y rise for
        // the same 600 ms.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(fingerView, "translationX", startX, startX).setDuration(600);
        // Moves the finger up by 36 dp, converted to pixels by DensityUtils; a negative
        // translation is upward.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(fingerView, "translationY", startY, startY -
                DensityUtils.dpToPx(context, 36));
        translateY.setDuration(600);
        fingerRiseSet.play(translateX).with(translateY);
        fingerRiseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tap circle appears only once the finger has finished rising.
                clickCheckView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet tapSet = new AnimatorSet();
        // The tap circle grows from 1 to 56 times its size in 300 ms while the knob slides 16 dp
        // across the switch.
        ObjectAnimator clickAnim1 = ObjectAnimator.ofFloat(clickCheckView, "scaleX", 1.0f, 56).setDuration(300);
        ObjectAnimator clickAnim2 = ObjectAnimator.ofFloat(clickCheckView, "scaleY", 1.0f, 56).setDuration(300);
        ObjectAnimator checkAnim = ObjectAnimator.ofFloat(checkRoundView, "translationX", 0, DensityUtils.dpToPx(context, 16)).setDuration
                (300);
        tapSet.play(clickAnim1).with(clickAnim2).with(checkAnim);
        tapSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // During the tap the switch shows its track with the moving knob. At the end both
                // are replaced by the "on" image and the circle is hidden.
                checkView.setBackgroundResource(R.drawable.switch_bg);
                checkRoundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickCheckView.setVisibility(View.GONE);
                checkView.setBackgroundResource(R.drawable.switch_on_img);
                checkRoundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet fadeSet = new AnimatorSet();
        // Alpha goes from 1 to 1, so nothing visibly changes; it serves as a 500 ms pause after
        // the finger fades.
        ObjectAnimator insideAlpha = ObjectAnimator.ofFloat(insideItemView, "alpha", 1.0f, 1.0f).setDuration(500);
        ObjectAnimator fingerAlpha = ObjectAnimator.ofFloat(fingerView, "alpha", 1.0f, 0.0f).setDuration(500);
        // Waits 700 ms after the tap before the finger starts fading.
        fadeSet.setStartDelay(700);
        fadeSet.play(fingerAlpha).before(insideAlpha);
        fadeSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // Chains the three stages in order: rise, then tap, then fade.
        animatorSet.play(fingerRiseSet).before(tapSet);
        animatorSet.play(tapSet).before(fadeSet);
        // Reset the views and loop the guide animation while the dialog is shown
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The isShowing check ends the loop once the dialog is dismissed. While it is
                // showing, every view changed by the stages is restored, including the switch back
                // to its "off" image, and the same set restarts.
                if (isShowing()) {
                    fingerView.clearAnimation();
                    insideItemView.clearAnimation();
                    clickCheckView.clearAnimation();
                    fingerView.setTranslationX(startX);
                    fingerView.setTranslationY(startY);
                    fingerView.setAlpha(1.0f);
                    insideItemView.setAlpha(1.0f);
                    checkView.setBackgroundResource(R.drawable.switch_off_img);
                    fingerView.setVisibility(View.VISIBLE);
                    clickCheckView.setVisibility(View.GONE);
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hint animation starts when the dialog window is attached, after onCreate has filled
        // the view fields.
        startEntryAnimation();
    }

    @Override
    public void onBackPressed() {
        // Removing the OK listener stops a confirm from firing while the exit animation plays.
        if (isShowing() && !closing) {
            okButton.setOnClickListener(null);
            closing = true;
            AnimatorSet exitSet = new AnimatorSet();
            // The pivot sits at the right edge, halfway down (integer division), so the layout
            // shrinks and tilts toward its right middle.
            mainLayout.setPivotX(mainLayout.getWidth());
            mainLayout.setPivotY(mainLayout.getHeight() / 2);

            AnimatorSet shrinkSet = new AnimatorSet();

            AnimatorSet swellSet = new AnimatorSet();
            // The layout swells to 1.05 over 200 ms, then shrinks to 0 while rotating -22.5
            // degrees over 500 ms. That makes 700 ms in total, matching the OK fade and the
            // background fade.
            ObjectAnimator pScaleX1 = ObjectAnimator.ofFloat(mainLayout, "scaleX", 1.0f, 1.05f).setDuration(200);
            ObjectAnimator pScaleY1 = ObjectAnimator.ofFloat(mainLayout, "scaleY", 1.0f, 1.05f).setDuration(200);
            swellSet.play(pScaleX1).with(pScaleY1);

            ObjectAnimator pScaleX2 = ObjectAnimator.ofFloat(mainLayout, "scaleX", 1.05f, 0.0f).setDuration(500);
            ObjectAnimator pScaleY2 = ObjectAnimator.ofFloat(mainLayout, "scaleY", 1.05f, 0.0f).setDuration(500);
            ObjectAnimator pRotate = ObjectAnimator.ofFloat(mainLayout, "rotation", 0.0f, -22.5f).setDuration(500);
            shrinkSet.play(pScaleX2).with(pScaleY2).with(pRotate).after(swellSet);

            ObjectAnimator okAnim = ObjectAnimator.ofFloat(okButton, "alpha", 1.0f, 0.0f).setDuration(700);
            // ArgbEvaluator blends each color channel separately. Without it, ofInt would step
            // through the packed integer and show unrelated colors.
            ObjectAnimator bgAnim = ObjectAnimator.ofInt(findViewById(R.id.click_layout), "backgroundColor", 0xe6232c3d,
                    Color.TRANSPARENT);
            bgAnim.setEvaluator(new ArgbEvaluator());
            bgAnim.setDuration(700);
            exitSet.play(shrinkSet).with(okAnim).with(bgAnim);
            // Set on the parent set, so every child animation in the exit accelerates.
            exitSet.setInterpolator(new AccelerateInterpolator());
            exitSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // If the dialog was already closed during the exit, for example by the close
                    // broadcast, neither dismiss nor onCancel runs here.
                    if (isShowing()) {
                        SettingGuideDialog.this.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            exitSet.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_guide_new);
        // The listener is told before dismiss runs; the cancel image below follows the same order
        // with onCancel.
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                SettingGuideDialog.this.dismiss();
            }
        });

        findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                SettingGuideDialog.this.dismiss();
            }
        });
        // Must follow setContentView so the lookups find the inflated views.
        initViews();

    }

    /**
     * onConfirm comes from the OK button. onCancel comes from the cancel image or from the end of
     * the back-key exit animation.
     */
    public interface OnGuideActionListener {
        void onConfirm();

        void onCancel();
    }


    // Closes the dialog when the system asks to close system dialogs
    private class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a showing dialog is dismissed; that dismiss also unregisters this receiver.
            if (isShowing()) {
                dismiss();
            }
        }
    }

}
