// Stand-in for android_extend's CameraGLSurfaceView. The preview image itself is shown by
// CameraSurfaceView; this plain view keeps the last frame handed to it and draws the rectangles
// (a Rect[] result of the camera listener) over the preview, turned and mirrored like the preview.
package com.guo.android_extend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CameraGLSurfaceView extends View {
    private final Paint paint = new Paint();
    private volatile CameraFrameData lastFrame;
    private boolean mirror;
    private int degree;

    public CameraGLSurfaceView(Context context) {
        this(context, null);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    void setRenderConfig(int degree, boolean mirror) {
        this.degree = degree;
        this.mirror = mirror;
    }

    void render(CameraFrameData frame) {
        lastFrame = frame;
        postInvalidate();
    }

    /** The last frame handed over, with the listener's result as its params; null before any. */
    public CameraFrameData getLastFrame() {
        return lastFrame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraFrameData frame = lastFrame;
        if (frame == null || !(frame.getParams() instanceof Rect[]) || frame.getWidth() <= 0
                || frame.getHeight() <= 0) {
            return;
        }
        // Frame coordinates -> turned by degree -> scaled to this view -> mirrored
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        RectF bounds = new RectF(0, 0, frame.getWidth(), frame.getHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
        matrix.postScale(getWidth() / bounds.width(), getHeight() / bounds.height());
        if (mirror) {
            matrix.postScale(-1, 1, getWidth() / 2f, 0);
        }
        for (Rect rect : (Rect[]) frame.getParams()) {
            RectF box = new RectF(rect);
            matrix.mapRect(box);
            canvas.drawRect(box, paint);
        }
    }
}
