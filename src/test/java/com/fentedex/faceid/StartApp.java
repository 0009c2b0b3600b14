/*
 * Walks the app's first screens in a simulated 720x1280 pixel window, building each next activity
 * from the intent the one before it started. The loop stops at the fourth screen, at a screen that
 * stays open, or at one that finished without starting another. Each screen is captured after the
 * main looper has gone idle.
 */
package com.fentedex.faceid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (README: "Start"): Robolectric opens the launcher activity from the
 * launcher intent, runs the main looper until the splash has moved on, and saves a PNG of each
 * screen it reached under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first resolved launcher activity; if none resolves, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The activity then receives an explicit launcher intent through getIntent.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup() runs create, start, resume and visible, so the window can be drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        File screens = new File("target/screens");
        screens.mkdirs();
        // Screen numbers prefix the file names, so the second screen is saved as 2-<simple class
        // name>.png.
        for (int screen = 1; screen <= 4; screen++) {
            save(activity, new File(screens, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            // Only the splash moves on by itself; a screen that goes straight on has finished already.
            while (screen == 1 && !activity.isFinishing()) {
                // A real sleep lets background threads post their work; idle then runs whatever
                // the main looper has due.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A screen that is still open ends the walk, even if it started something.
            if (!activity.isFinishing() || next == null) break;
            System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            // Each later screen is built from the intent that was started, so it gets that
            // intent's extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        // Runs pending posts so layout and drawing show the current state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a window with no layout yet still gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
