/*
 * Drives the app from its launcher intent through Robolectric. The home activity is built from
 * whatever class the launch intent names, its texts are printed depth first and its window is
 * saved as a PNG. The optional pattern and crash steps then reuse the helpers of MainActivityTest
 * and DrawActivityTest.
 */
package com.ixrorio.sanddraw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brogrammer.sanddraw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start, kept out of the test run: mvn -q test -Dtest=Launch. Starts the app as the launcher
 * intent would, prints what the home screen shows and writes target/home.png. With -Dpattern=N it
 * taps row N, draws a stroke, saves it and writes target/drawing.png; with -Dcrash it raises an
 * uncaught exception and lists the files it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded by name from the launch intent's component, so this start
        // follows whichever class the package marks as its launcher.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().visible().get();
        printTexts(home.getWindow().getDecorView());
        screenshot(home, "home.png");

        if (System.getProperty("pattern") != null) {
            ViewGroup list = home.findViewById(R.id.recyclerView);
            // -Dpattern must be a whole number below the count of laid-out rows, since getChildAt
            // only sees those.
            View row = list.getChildAt(Integer.getInteger("pattern"));
            MainActivityTest.tap(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
            // The intent that the tap started is handed to a new DrawActivity, as the system would
            // do.
            DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
            DrawActivityTest.stroke(draw.sandView, 0.5f);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            draw.findViewById(R.id.btnSaveAction).performClick();
            System.out.println("Saved: " + Arrays.toString(DrawActivityTest.savedImages(draw)));
            screenshot(draw, "drawing.png");
        }
        if (System.getProperty("crash") != null) {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash raised from the start");
            });
            crashing.start();
            // The uncaught exception is handled on the dying thread before it ends, so join also
            // waits for any default handler's work.
            crashing.join();
            System.out.println("Files: " + Arrays.toString(app.getFilesDir().listFiles()));
        }
    }

    private static void printTexts(View view) {
        // Depth first: a TextView prints its text, and a ViewGroup recurses into its children in
        // order.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Idling the main looper runs pending posted work before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target is resolved against the working directory, which under Maven is the project
        // folder.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/" + name);
    }
}
