/*
 * Runs the app's real start-up under Robolectric and saves two screenshots. It builds the activity
 * named by the package's launch intent, gives the splash 1.5 s, and pictures it. It then clicks
 * the draw button and opens each activity that the previous one started, until none is pending,
 * and pictures the last one. open turns an intent into a set-up activity, and screenshot renders a
 * decor view into a PNG.
 */
package com.obtevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The app's start inside Robolectric, its host: `mvn test -Dtest=AppStart`. It opens the
 * launcher activity that the manifest names, waits out the splash, saves a screenshot, taps Draw,
 * follows the screens that open and saves a screenshot of the drawing screen, in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.prepareDevice();
        // The component of this intent names the launcher activity, which open loads by class
        // name.
        Intent launch = AppHost.context().getPackageManager()
                .getLaunchIntentForPackage(AppHost.context().getPackageName());
        Activity splash = open(launch);
        AppHost.idle(Duration.ofMillis(1500));
        screenshot(splash, "1-splash.png");

        splash.findViewById(AppHost.id("draw_button")).performClick();
        Activity screen = splash;
        Intent next;
        // getNextStartedActivity consumes each recorded start, so the loop ends once the newest
        // screen has started nothing. If the click starts nothing, the second picture is of the
        // splash itself.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = open(next);
        }
        AppHost.idle(Duration.ofMillis(500));
        screenshot(screen, "2-" + screen.getClass().getSimpleName() + ".png");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its decor view
        // is laid out and has a size before screenshot runs.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A decor view with zero width or height makes createBitmap throw, so this needs a
        // laid-out activity.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored, so an existing folder is reused and later runs
        // overwrite earlier files of the same name.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + new File(dir, name).getAbsolutePath());
    }
}
