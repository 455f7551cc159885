/*
 * Draws a sand bitmap stretched to the view, then every finished stroke in paths, then the stroke
 * still in progress in path. Touch events build path and move it into paths when the finger lifts.
 * getCanvasBitmap renders the same picture offscreen.
 */
package com.ixrorio.sanddraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The sand with the finger strokes drawn over it. Strokes stay in paths and are never drawn into
 * the bitmaps, so setting sandBitmap back and editing the lists is enough for undo and reset.
 */
public class SandView extends View {

    Path path;
    Paint brushPaint, outlinePaint, bitmapPaint;
    int brushResId, sandResId, outlineColor;
    Bitmap sandBitmap, originalSandBitmap;
    ArrayList<Path> paths = new ArrayList<>();
    ArrayList<Path> undonePaths = new ArrayList<>();
    private final Rect viewBounds = new Rect();

    public SandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // viewBounds is reused so that onDraw allocates nothing, and the null source rect scales
        // the whole bitmap to fill the view.
        viewBounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(sandBitmap, null, viewBounds, bitmapPaint);
        for (Path p : paths) {
            drawStroke(canvas, p);
        }
        drawStroke(canvas, path);
    }

    private void drawStroke(Canvas canvas, Path p) {
        // The outline is drawn first so the brush paint lands on top wherever both cover a pixel.
        canvas.drawPath(p, outlinePaint);
        canvas.drawPath(p, brushPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // The finished path is kept and a fresh Path begun, so later strokes never extend
                // this one.
                paths.add(path);
                path = new Path();
                break;
        }
        invalidate();
        // Returning true for the down event is what makes the view receive the move and up events
        // that follow it.
        return true;
    }

    /** A new bitmap of the view's size holding the sand and the strokes as shown. */
    public Bitmap getCanvasBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
