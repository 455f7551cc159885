/*
 * Robolectric tests of the home screen. The pattern list must show six rows with fixed names and
 * images, and tapping a row must start DrawActivity with that row's position and the matching
 * colour and resources.
 */
package com.ixrorio.sanddraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brogrammer.sanddraw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenShowsSixPatternRowsInOrder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Expected images in row order; the order is not numeric, so row 5 shows ic_menu_one.
        int[] images = {R.drawable.ic_menu_six, R.drawable.ic_menu_five, R.drawable.ic_menu_four,
                R.drawable.ic_menu_three, R.drawable.ic_menu_one, R.drawable.ic_menu_two};
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            // The names run from patten1 to patten6, spelled as the app shows them.
            assertEquals("patten" + (i + 1), ((TextView) row.findViewById(R.id.patternName)).getText().toString());
            ImageView image = row.findViewById(R.id.patternImage);
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tapOnRowOpensDrawingScreenWithThatPattern() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // In an unscrolled list the third child is at adapter position 2.
        View row = list.getChildAt(2);
        tap(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("itemPosition", -1));
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        // Pattern 2's outline colour and resources, read back from the SandView that the new
        // activity set up.
        assertEquals(Color.rgb(148, 116, 81), draw.sandView.outlineColor);
        assertEquals(R.drawable.ic_new_brush_three, draw.sandView.brushResId);
        assertEquals(R.drawable.ic_sand_three, draw.sandView.sandResId);
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down by 50 ms at the same spot, which GestureDetector counts as a single tap,
        // so RecyclerClickListener reports the row.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
