/*
 * Intercepts touches on a RecyclerView and feeds each one to a GestureDetector that recognises
 * only single tap-ups. When a tap lands on a row that has a valid adapter position, the row view
 * and position go to OnItemClickListener, and its return value decides whether the RecyclerView
 * intercepts the event. Every other event passes through untouched.
 */
package app.ui.menu;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports single taps on a RecyclerView's rows with the row's adapter position. A listener that
 * returns true consumes the tap.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Returning true here makes gestureDetector.onTouchEvent report true only for the event
        // that completes a single tap, so presses, drags and flings never reach the listener.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // NO_POSITION comes back for a row that has no current adapter position, for example
            // while it is being removed, and such taps are ignored.
            if (position != RecyclerView.NO_POSITION)
                return listener.onItemClick(child, position);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);
    }
}
