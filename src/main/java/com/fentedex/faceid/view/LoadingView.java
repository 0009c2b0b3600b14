/*
 * Shows three dots in a row. One dot at a time rises from the bottom to the top and falls back,
 * and the moving dot steps left, centre, right with each animation cycle. The animator is created
 * lazily in the first onDraw, once the size is known; its update listener stores the current
 * height in bounceOffset and invalidates. Its repeat listener advances frame, which picks the dot
 * that uses that height, and stopAnimation cancels it.
 */
package com.fentedex.faceid.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.faceid.util.DensityUtils;

public class LoadingView extends View {
    private Paint dotPaint;
    /**
     * Both colours hold the same value, so the moving dot differs from the resting ones only by
     * its position.
     */
    private int dotColorA = Color.parseColor("#00C37C");
    private int dotColorB = Color.parseColor("#00C37C");
    private int dotRadius;
    private int viewWidth;
    private int viewHeight;
    /**
     * Top edge of a resting dot's bounding square, one diameter above the bottom, so resting dots
     * sit on the bottom edge.
     */
    private int baseDotY;

    private ValueAnimator bounceAnimator;
    private boolean animating = false;

    private int leftDotX;
    private int centerDotX;
    private int rightDotX;

    /**
     * Cycles 0, 1, 2 to choose the left, centre or right dot as the moving one.
     */
    private int frame = 0;

    /**
     * Current top edge of the moving dot, written by the update listener on each animation frame.
     */
    private float bounceOffset = 0;

    public LoadingView(Context context) {
        super(context);
        initPaint();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

    }

    private void initPaint() {
        dotRadius = DensityUtils.dpToPx(getContext(), 4);
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotPaint.setAntiAlias(true);
    }

    /**
     * Cancels only a running animator; afterwards it reports not started, so any later onDraw
     * starts it again.
     */
    public void stopAnimation() {
        if (bounceAnimator != null && bounceAnimator.isRunning()) {
            try {
                bounceAnimator.cancel();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions are recomputed on every draw so the dots follow size changes; example: height
        // 40px and dotRadius 8px give baseDotY 24.
        viewWidth = getWidth();
        viewHeight = getHeight();
        baseDotY = viewHeight - dotRadius * 2;

        leftDotX = 0;
        // Subtracting the radius puts the centre dot's circle in the horizontal middle, since
        // these x values are left edges.
        centerDotX = viewWidth / 2 - dotRadius;
        rightDotX = viewWidth - dotRadius * 2;

        if (bounceAnimator == null) {
            // Goes from baseDotY to 0 and back within 400ms, so the moving dot rises to the top of
            // the view and lands again each cycle; the range is fixed from the size at the first
            // draw.
            bounceAnimator = ValueAnimator.ofFloat(baseDotY, 0, baseDotY);
            bounceAnimator.setDuration(400);
            // Repeats forever; each repeat calls onAnimationRepeat, which moves the bounce to the
            // next dot.
            bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
            bounceAnimator.addListener(animatorListener);
            bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    bounceOffset = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }

        // Runs on the first draw, and again after a cancel, because isStarted is then false.
        if (!bounceAnimator.isStarted()) {
            animating = true;
            bounceAnimator.start();
        }

        // Stored positions are top-left corners, so dotRadius is added to get each circle's
        // centre.
        if (frame == 0) {
            dotPaint.setColor(dotColorA);
            canvas.drawCircle(leftDotX + dotRadius, bounceOffset + dotRadius, dotRadius, dotPaint);
            dotPaint.setColor(dotColorB);
            canvas.drawCircle(centerDotX + dotRadius, baseDotY + dotRadius, dotRadius, dotPaint);
            canvas.drawCircle(rightDotX + dotRadius, baseDotY + dotRadius, dotRadius, dotPaint);
        } else if (frame == 1) {
            dotPaint.setColor(dotColorA);
            canvas.drawCircle(centerDotX + dotRadius, bounceOffset + dotRadius, dotRadius, dotPaint);
            dotPaint.setColor(dotColorB);
            canvas.drawCircle(leftDotX + dotRadius, baseDotY + dotRadius, dotRadius, dotPaint);
            canvas.drawCircle(rightDotX + dotRadius, baseDotY + dotRadius, dotRadius, dotPaint);
        } else if (frame == 2) {
            dotPaint.setColor(dotColorA);
            canvas.drawCircle(rightDotX + dotRadius, bounceOffset + dotRadius, dotRadius, dotPaint);
            dotPaint.setColor(dotColorB);
            canvas.drawCircle(leftDotX + dotRadius, baseDotY + dotRadius, dotRadius, dotPaint);
            canvas.drawCircle(centerDotX + dotRadius, baseDotY + dotRadius, dotRadius, dotPaint);
        }
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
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
            // Wraps 2 back to 0, so the bounce goes left, centre, right and then repeats.
            frame++;
            frame %= 3;
        }
    };
}
