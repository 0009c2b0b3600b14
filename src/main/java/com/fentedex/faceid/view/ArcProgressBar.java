/*
 * Draws a progress ring as one stroked arc that starts at the top and sweeps clockwise in
 * proportion to progress out of 100. initPaint captures the stroke width, onSizeChanged uses it to
 * inset the arc bounds, and setProgress triggers a redraw.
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

/**
 * 绘制进度条.
 */
public class ArcProgressBar extends View {

    //1.画笔paint
    private Paint arcPaint;
    //2.view给位置
    private RectF arcBounds;
    //3.边框宽度
    private float strokeWidth = 0;
    //4.最大进度
    private final float maxProgress = 100.f;
    //6.弧度实时，更新
    private float progress = 0f;
    /**
     * Edges of the arc's bounding rectangle, recomputed in onSizeChanged and copied into
     * arcBounds.
     */
    private float rectTop;
    private float rectBottom;
    private float rectRight;
    private float rectLeft;

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcBounds = new RectF();
        arcPaint = new Paint();
        initPaint();
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcBounds = new RectF();
        arcPaint = new Paint();
        initPaint();
    }

    public ArcProgressBar(Context context) {
        super(context);
        arcBounds = new RectF();
        arcPaint = new Paint();
        initPaint();
    }

    //初始化画笔.
    private void initPaint() {
        //空心圆
        arcPaint.setStyle(Paint.Style.STROKE);
        //边框宽度需要跟随像素密度进行处理
        arcPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
        //设置画笔颜色
        arcPaint.setColor(getContext().getResources().getColor(R.color.black_alph_50));

        //防止毛边
        arcPaint.setAntiAlias(true);
        //减去边框的宽度是关键
        strokeWidth = arcPaint.getStrokeWidth();
    }

    /**
     * Example: progress 25 gives 360 * 25 / 100 = 90 degrees, a quarter ring from 12 to 3 o'clock.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //绘制进度条
        float sweepAngle = 360 * progress / maxProgress;
        //一个圆是360度，假设10%的时候，就绘制36度的弧线，从顶部（-90度）开始
        canvas.drawArc(arcBounds, -90, sweepAngle, false, arcPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //为了让线条不被裁掉，四边都减少线条宽度的一半
        rectLeft = 0 + strokeWidth / 2;
        rectTop = 0 + strokeWidth / 2;

        // Example: width 200px with a 6px stroke gives left 3 and right 197, so the outer edge of
        // the stroke meets the view edge.
        rectRight = w - strokeWidth / 2;
        rectBottom = h - strokeWidth / 2;

        //设置弧线的范围是一个矩形，
        arcBounds.set(rectLeft, rectTop,
                rectRight, rectBottom);
    }

    /**
     * Stores the value as given, expected in 0 to 100, and invalidates so that onDraw recomputes
     * the sweep.
     */
    public void setProgress(float progress) {

        this.progress = progress;
        //刷新页面绘制
        invalidate();

    }
}
