/*
 * Wraps a GestureDetector so that a view's touch stream becomes left or right swipe callbacks.
 * Each MotionEvent that reaches onTouch goes to the detector. Its fling handler measures the
 * gesture and calls onSwipeRight or onSwipeLeft, which are empty here so that subclasses override
 * them.
 */
package com.brabevex.corelibrary.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detects horizontal flings on the views it is attached to. Only a swipe consumes its touch,
 * unless consumeDown is set, so clicks on those views keep working.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum horizontal travel in pixels: a 100 px move is still rejected, and 101 px passes.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context, final boolean consumeDown) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // True claims the whole gesture. With false, the down goes on to the view's own
                // handling, so a view that is not clickable may not receive the later moves a
                // fling needs.
                return consumeDown;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector did not see the down event; without it no
                // distance can be measured.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Rejects flings that are mostly vertical, short or slow. For example, dx = 150,
                // dy = 40 and velocityX = 800 passes, while dx = 150 with dy = 200 counts as
                // vertical.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) <= SWIPE_THRESHOLD
                        || Math.abs(velocityX) <= SWIPE_VELOCITY_THRESHOLD) {
                    return false;
                }
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                // Consuming the swipe keeps the view from also handling this event.
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
