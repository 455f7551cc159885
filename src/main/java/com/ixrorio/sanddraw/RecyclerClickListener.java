/*
 * Watches touches on a RecyclerView without taking them over. Touches that land on a row go to a
 * GestureDetector, and the row's adapter position is reported once the detector sees a completed
 * single tap.
 */
package com.ixrorio.sanddraw;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onItemSelected with a row's position when that row gets a single tap.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final OnItemSelectedListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerClickListener(Context context, OnItemSelectedListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent return true for the up
                // event that ends a single tap, and that is when a row is reported.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of the short-circuit, events outside any row never reach the detector.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemSelected(recyclerView.getChildAdapterPosition(child));
        }
        // Always false, so the list keeps scrolling and handling its own touches, and onTouchEvent
        // below is never called for a gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
