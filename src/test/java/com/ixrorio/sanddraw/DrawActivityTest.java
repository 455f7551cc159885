/*
 * Robolectric tests of the drawing screen opened on pattern 0. Strokes are fed to SandView as
 * touch events, and the rendered bitmap is searched for the expected colours. Undo, redo, reset,
 * saving with and without storage permission, and back with and without a loaded ad are checked
 * through clicks, toasts, files and content inserts.
 */
package com.ixrorio.sanddraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.brogrammer.sanddraw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawActivityTest {

    // Pattern 0: its outline colour, and the colours of ic_new_brush_one and ic_sand_one.
    private static final int OUTLINE = Color.rgb(104, 70, 7);
    private static final int BRUSH = 0xff1a237e;
    private static final int SAND = 0xfff5deb3;
    /**
     * Both permissions are requested and granted together, and the result arrays below follow this
     * order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static DrawActivity open() {
        // itemPosition 0 picks the first pattern, whose colours the constants above hold.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class).putExtra("itemPosition", 0);
        return Robolectric.buildActivity(DrawActivity.class, intent).setup().visible().get();
    }

    /** A finger stroke across the view, at the given fraction of its height. */
    static void stroke(SandView view, float heightFraction) {
        // All three events share one time and one y, while x runs from 20% to 80% of the width, so
        // the stroke crosses the middle half that shows searches.
        float y = view.getHeight() * heightFraction;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * 0.8f, y, 0));
    }

    static File[] savedImages(Activity activity) {
        File[] images = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).listFiles();
        // listFiles gives null when the folder is missing; it becomes an empty array so length
        // checks still work.
        return images != null ? images : new File[0];
    }

    /** Whether the band of rows around the given height holds a pixel of that colour. */
    private static boolean shows(Bitmap picture, float heightFraction, int color) {
        int y = (int) (picture.getHeight() * heightFraction);
        // Seven rows, y - 3 to y + 3: at a height of 800 and a fraction of 0.5 that is rows 397 to
        // 403, scanned across the middle half of the width.
        for (int row = y - 3; row <= y + 3; row++) {
            for (int x = picture.getWidth() / 4; x < picture.getWidth() * 3 / 4; x++) {
                if (picture.getPixel(x, row) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
    }

    @Test
    public void strokeLeavesBrushWithOutlineOnSand() {
        DrawActivity activity = open();
        stroke(activity.sandView, 0.5f);
        Bitmap picture = activity.sandView.getCanvasBitmap();
        assertTrue(shows(picture, 0.5f, BRUSH) && shows(picture, 0.5f, OUTLINE));
        // A fifth of the way down is far from the stroke, so plain sand must show there.
        assertEquals(SAND, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 5));
    }

    @Test
    public void undoTakesLastStrokeAwayAndRedoBringsItBackUntilNothingIsLeft() {
        DrawActivity activity = open();
        stroke(activity.sandView, 0.3f);
        stroke(activity.sandView, 0.6f);
        click(activity, R.id.btnUndoAction);
        Bitmap picture = activity.sandView.getCanvasBitmap();
        // Undo removes only the latest stroke, the one at 0.6.
        assertTrue(shows(picture, 0.3f, BRUSH));
        assertFalse(shows(picture, 0.6f, BRUSH));
        click(activity, R.id.btnRedoAction);
        assertTrue(shows(activity.sandView.getCanvasBitmap(), 0.6f, BRUSH));
        // The single undone stroke was already redone, so this redo has nothing left to bring
        // back.
        click(activity, R.id.btnRedoAction);
        assertEquals("nothing more to redo", ShadowToast.getTextOfLatestToast());
        // Two undos remove both strokes, and the third finds none and shows the toast.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.btnUndoAction);
        }
        assertEquals("nothing more to undo", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(activity.sandView.getCanvasBitmap(), 0.3f, BRUSH));
    }

    @Test
    public void resetTakesAllStrokesAwayForGood() {
        DrawActivity activity = open();
        stroke(activity.sandView, 0.3f);
        stroke(activity.sandView, 0.6f);
        click(activity, R.id.btnUndoAction);
        // Reset follows an undo, so the redo below checks that the undone stroke cannot come back
        // after a reset.
        click(activity, R.id.btnResetAction);
        click(activity, R.id.btnRedoAction);
        Bitmap picture = activity.sandView.getCanvasBitmap();
        assertFalse(shows(picture, 0.3f, BRUSH) || shows(picture, 0.6f, BRUSH));
    }

    @Test
    public void saveWithPermissionsWritesDrawingAndRegistersIt() {
        // Granted before the activity opens, unlike the next test, where the click asks first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        DrawActivity activity = open();
        stroke(activity.sandView, 0.5f);
        click(activity, R.id.btnSaveAction);

        File[] images = savedImages(activity);
        assertEquals(1, images.length);
        assertTrue(images[0].getName().matches("Image_\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(images[0].getPath());
        assertTrue(shows(saved, 0.5f, BRUSH) && shows(saved, 0.5f, OUTLINE));
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The saved file must also be inserted into the external images table, with its absolute
        // path in the DATA column.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(images[0].getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void saveWithoutPermissionsAsksAndSavesOnlyOnceGranted() {
        DrawActivity activity = open();
        click(activity, R.id.btnSaveAction);
        // 100 is the request code the activity asks with, and the result below must be answered
        // with the same code.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so one refusal means no save.
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{0, -1});
        assertEquals(0, savedImages(activity).length);
        // The application is granted the permissions as well before the all-granted result
        // arrives, as a real grant would leave it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{0, 0});
        assertEquals(1, savedImages(activity).length);
    }

    @Test
    public void saveSaysNotSavedWhenFolderCannotBeMade() throws Exception {
        // A plain temp file as the storage root means no folder can be made under it.
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("not-a-folder", "").toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        click(open(), R.id.btnSaveAction);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithoutLoadedAdFinishesAtOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        DrawActivity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithLoadedAdShowsItAndFinishesWhenItCloses() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The shared ad is marked loaded by hand before the drawing screen opens.
        MainActivity.interstitialAd.loaded = true;
        DrawActivity activity = open();
        activity.onBackPressed();
        // With an ad to show, back must wait, and closing the ad is what finishes the activity.
        assertFalse(activity.isFinishing());
        MainActivity.interstitialAd.closeAd();
        assertTrue(activity.isFinishing());
        // The test expects two ad requests to have been counted by the time the ad closes.
        assertEquals(2, MainActivity.interstitialAd.requests);
    }
}
