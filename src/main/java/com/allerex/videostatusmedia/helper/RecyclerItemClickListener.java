/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks, each carrying the
 * touched child view and its adapter position. Every intercepted event over a child goes through a
 * GestureDetector. A confirmed single tap is reported from the intercept method, while a long
 * press is reported from the detector's own callback.
 */
package com.allerex.videostatusmedia.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener clickListener;

    private final GestureDetector gestureDetector;


    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }


    public RecyclerItemClickListener(final Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {

        this.clickListener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks the tap as recognised, and that result is what makes the
                // intercept method report a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && listener != null) {

                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));

                }
            }
        });

    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

        // Events over empty space never reach the detector, because the child check short-circuits
        // before onTouchEvent is called.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {

            clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));

        }

        // Returning false never takes over the gesture, so the RecyclerView still scrolls and its
        // children still get their touches.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }


}
