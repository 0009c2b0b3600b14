/*
 * Draws a filled disc, a filled pie wedge over it that grows clockwise from 3 o'clock as progress
 * goes from 0 to 100, and, after showCross, an X over the centre. onSizeChanged derives every size
 * from the view size, and setProgress and showCross each request a redraw.
 */
package com.fentedex.faceid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.faceid.R;
import com.fentedex.faceid.util.DensityUtils;

public class LoadAndChaView extends View {
    private Paint progressArcPaint;
    private Paint backgroundPaint;
    private Paint crossPaint;

    /**
     * Inset 5px on each side, the same margin used for radius, so the wedge and the disc share an
     * edge when the view is square.
     */
    private RectF arcBounds = new RectF();
    private float radius;
    private int centerX;
    private int centerY;

    private int progress = 0;
    /**
     * Once showCross sets this, nothing in the class clears it.
     */
    private boolean crossVisible = false;

    public LoadAndChaView(Context context) {
        this(context, null);
    }

    public LoadAndChaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadAndChaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(getContext().getResources().getColor(R.color.main_title_color));
        backgroundPaint.setAntiAlias(true);

        progressArcPaint = new Paint();
        progressArcPaint.setStyle(Paint.Style.FILL);
        progressArcPaint.setColor(getContext().getResources().getColor(R.color.gray));
        progressArcPaint.setAntiAlias(true);

        crossPaint = new Paint();
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
        crossPaint.setColor(getContext().getResources().getColor(R.color.main_dark_bg_color));
        crossPaint.setAntiAlias(true);
    }

    public void showCross() {
        crossVisible = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, backgroundPaint);
        // useCenter true closes the arc into a wedge through the centre; example: progress 50
        // gives 3.6 * 50 = 180 degrees, sweeping from 3 o'clock through 6 to 9 o'clock.
        canvas.drawArc(arcBounds, 0, 3.6f * progress, true, progressArcPaint);

        if (crossVisible) {
            // Each stroke runs from -0.4r to +0.4r on both axes; example: r = 45 gives arm ends
            // 18px from the centre on each axis.
            canvas.drawLine(centerX - radius * 0.4f, centerY - radius * 0.4f, centerX + radius * 0.4f, centerY + radius * 0.4f, crossPaint);
            canvas.drawLine(centerX - radius * 0.4f, centerY + radius * 0.4f, centerX + radius * 0.4f, centerY - radius * 0.4f, crossPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radius comes from the width alone; example: w 100 gives (100 - 10) / 2 = 45, matching
        // the 5px inset of arcBounds.
        radius = (w - 10) / 2f;
        arcBounds.set(5, 5, w - 5, h - 5);
        centerX = w / 2;
        centerY = h / 2;
    }

    /**
     * Clamps out-of-range input before storing it; example: 150 becomes 100 and -3 becomes 0.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }
}
