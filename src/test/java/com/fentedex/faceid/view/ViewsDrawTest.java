/*
 * Tests that the app's custom views draw their progress, by measuring and laying each one out at a
 * fixed size and drawing it onto a bare Canvas. Robolectric's legacy canvas shadow keeps every
 * arc, line and circle drawn, together with its paint, so the tests read positions, angles and
 * counts from it.
 */
package com.fentedex.faceid.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The app's own views draw their progress (read from the canvas's drawing history). */
@RunWith(RobolectricTestRunner.class)
public class ViewsDrawTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ShadowLegacyCanvas drawn(View view, int w, int h) {
        // Exact measure specs force the view to w by h, which fixes the geometry behind the
        // asserted numbers.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    @Test
    public void progressViewsDrawTheirProgress() {
        ArcProgressBar arc = new ArcProgressBar(context);
        arc.setProgress(25);
        ShadowLegacyCanvas arcCanvas = drawn(arc, 200, 200);
        // The arc starts at -90 degrees, the top of the circle.
        assertEquals(-90f, arcCanvas.getDrawnArc(0).startAngle, 0f);
        // A progress of 25 gives 25 * 360 / 100 = 90 degrees of sweep.
        assertEquals(90f, arcCanvas.getDrawnArc(0).sweepAngle, 0f);

        // 100 grey ticks, then one highlighted tick per percent.
        ProgressView ticks = new ProgressView(context);
        ticks.setProgress(130);
        ShadowLegacyCanvas tickCanvas = drawn(ticks, 300, 300);
        // With 130, there are 100 grey ticks plus only 100 highlighted ones, so the highlighted
        // count stops at 100.
        assertEquals(200, tickCanvas.getLinePaintHistoryCount());
        // The last tick drawn, index 199, carries the highlight colour.
        assertEquals(0xff7178ff, tickCanvas.getDrawnLine(199).paint.getColor());

        LoadAndChaView pie = new LoadAndChaView(context);
        pie.setProgress(50);
        pie.showCross();
        ShadowLegacyCanvas pieCanvas = drawn(pie, 110, 110);
        assertEquals(50f, pieCanvas.getDrawnCircle(0).radius, 0f);
        // A progress of 50 sweeps 180 degrees.
        assertEquals(180f, pieCanvas.getDrawnArc(0).sweepAngle, 0f);
        // showCross adds two lines to the drawing.
        assertEquals(2, pieCanvas.getLinePaintHistoryCount());
    }

    @Test
    public void loadingViewDrawsThreeDots() {
        LoadingView dots = new LoadingView(context);
        ShadowLegacyCanvas canvas = drawn(dots, 60, 40);
        // Called after drawing, so the dots recorded are those of the first frame.
        dots.stopAnimation();
        assertEquals(3, canvas.getCirclePaintHistoryCount());
        // The resting dots sit on the bottom edge, in the middle and at the right.
        assertEquals(30f, canvas.getDrawnCircle(1).centerX, 0f);
        assertEquals(36f, canvas.getDrawnCircle(1).centerY, 0f);
        assertEquals(56f, canvas.getDrawnCircle(2).centerX, 0f);
    }
}
