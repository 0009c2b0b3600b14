/*
 * Draws a dial of 100 radial ticks outside a thin ring and redraws the first progress ticks in an
 * accent colour, all over a wide background band. onSizeChanged derives the radii and bounds from
 * the smaller view dimension. draw paints everything after super.draw, and setProgress clamps the
 * value to 0 to 100 and redraws.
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

public class ProgressView extends View {
    /**
     * Number of ticks drawn in the accent colour, kept in 0 to 100 by setProgress.
     */
    private int progress;
    private Paint tickPaint;
    private Paint progressPaint;
    private Paint ringPaint;

    private RectF ringBounds = new RectF();
    private RectF outerBounds = new RectF();
    private int tickLength;
    private int ringRadius;
    private int centerX;
    private int centerY;
    /**
     * Radius of each tick's inner end, 4dp outside the ring; each tick extends outward by
     * tickLength.
     */
    private int tickRadius;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        tickLength = DensityUtils.dpToPx(getContext(), 12);

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(DensityUtils.dpFloatToPx(getContext(), 1.5f));
        tickPaint.setColor(0x33000000);
        tickPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DensityUtils.dpFloatToPx(getContext(), 1.5f));
        progressPaint.setColor(0xff7178ff);
        progressPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(getContext().getResources().getColor(R.color.main_bg));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Stroke width is ringRadius and the stroke is centred on 1.5 * ringRadius, so the band
        // covers 1.0 to 2.0 times ringRadius from the centre.
        canvas.drawArc(outerBounds, 0, 360, false, ringPaint);
        canvas.drawArc(ringBounds, 0, 360, false, progressPaint);
        // Tick i sits at i/100 of a full turn clockwise from 12 o'clock: x uses sin and y
        // subtracts cos because canvas y grows downward; example: i = 25 gives angle pi/2, a tick
        // pointing to 3 o'clock.
        for (int i = 0; i < 100; i++) {
            canvas.drawLine(
                    (float) (centerX + tickRadius * Math.sin((double) i/100 * 2 * Math.PI)),
                    (float) (centerY - tickRadius * Math.cos((double) i/100 * 2 * Math.PI)),
                    (float) (centerX + (tickRadius + tickLength) * Math.sin((double) i/100 * 2 * Math.PI)),
                    (float) (centerY - (tickRadius + tickLength) * Math.cos((double) i/100 * 2 * Math.PI)), tickPaint);
        }
        // Redraws ticks 0 to progress-1 over the grey ones; example: progress 40 highlights 144
        // degrees clockwise from 12 o'clock.
        for (int i = 0; i < progress; i++) {
            canvas.drawLine(
                    (float) (centerX + tickRadius * Math.sin((double) i/100 * 2 * Math.PI)),
                    (float) (centerY - tickRadius * Math.cos((double) i/100 * 2 * Math.PI)),
                    (float) (centerX + (tickRadius + tickLength) * Math.sin((double) i/100 * 2 * Math.PI)),
                    (float) (centerY - (tickRadius + tickLength) * Math.cos((double) i/100 * 2 * Math.PI)), progressPaint);
        }
    }

    public int getProgress() {
        return progress;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the smaller side minus a 16dp margin on each side; example: 300x400px at density 3
        // gives (300 - 96) / 2 = 102.
        if (w < h) {
            ringRadius = (w - DensityUtils.dpToPx(getContext(), 16) * 2) / 2;
        } else {
            ringRadius = (h - DensityUtils.dpToPx(getContext(), 16) * 2) / 2;
        }
        tickRadius = ringRadius + DensityUtils.dpToPx(getContext(), 4);
        ringBounds.set(w / 2 - ringRadius, h / 2 - ringRadius, w / 2 + ringRadius, h / 2 + ringRadius);
        outerBounds.set(w / 2 - ringRadius * 1.5f, h / 2 - ringRadius * 1.5f, w / 2 + ringRadius * 1.5f, h / 2 + ringRadius * 1.5f);
        // Paired with the 1.5x outerBounds so that the band starts exactly at ringRadius.
        ringPaint.setStrokeWidth(ringRadius);
        centerX = w / 2;
        centerY = h / 2;
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 100) {
            this.progress = 100;
        } else {
            this.progress = progress;
        }
        invalidate();
    }
}
