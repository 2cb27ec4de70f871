/*
 * Feeds each touch of a view into a GestureDetector and maps its taps, long presses and flings
 * onto the empty hooks that subclasses override. Where the touch went down is saved before the
 * detector sees the event. A fling counts as a swipe along its longer axis only when both its
 * distance and its speed on that axis are above 100.
 */
package com.valrato.cc.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches of a view into taps, long taps and swipes in the four directions; override
 * the ones needed. getX()/getY() tell where the touch went down.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private GestureDetector detector;
    private float x, y;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector == null) {
            // Created on the first touch, the first point where a Context from the view is at
            // hand.
            detector = new GestureDetector(v.getContext(), new GestureListener());
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
        }
        // The detector's answer tells the view whether the touch was consumed.
        return detector.onTouchEvent(event);
    }

    /** Where the last touch went down, in the view's coordinates. */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void onTap() {
    }

    public void onLongTap() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down lets onTouch return true for it, so the view keeps getting the
            // rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTap();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongTap();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // Equal distances go to the vertical branch. E.g. dx 150 and dy 40 at speed 300 is a
            // swipe right, while dx -80 is too short and returns false.
            if (Math.abs(dx) > Math.abs(dy)) {
                if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                if (dy > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
