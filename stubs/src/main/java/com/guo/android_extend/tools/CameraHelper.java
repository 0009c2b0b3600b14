// Stand-in for android_extend's CameraHelper: tap to focus.
package com.guo.android_extend.tools;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

public class CameraHelper {
    /**
     * Focuses the camera on the touched point of the preview view when the finger goes down. The
     * point is mapped to the camera's -1000..1000 area space; a camera that cannot do area focus
     * just runs auto focus.
     */
    public static void touchFocus(Camera camera, MotionEvent event, View view, Camera.AutoFocusCallback callback) {
        if (camera == null || event.getAction() != MotionEvent.ACTION_DOWN
                || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // A 200 x 200 area around the point, kept inside the -1000..1000 space
        int x = Math.max(-900, Math.min(900, (int) (event.getX() / view.getWidth() * 2000 - 1000)));
        int y = Math.max(-900, Math.min(900, (int) (event.getY() / view.getHeight() * 2000 - 1000)));
        Rect area = new Rect(x - 100, y - 100, x + 100, y + 100);
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            }
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            // The camera refuses focus while its preview is stopped.
            e.printStackTrace();
        }
    }
}
