/*
 * Every touch event goes to one GestureDetector, which is built on the first touch from the
 * touched view's context and then kept for the listener's life; its callbacks call the six
 * abstract hooks a subclass supplies. A fling is a swipe only along its dominant axis, and only
 * when both the distance and the velocity on that axis pass their thresholds; any other fling is
 * left unhandled. If one listener instance is set on several views, they all feed the same
 * detector.
 */
package com.valrato.cc.data;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into swipes (a fling longer than 100 px and faster than 100 px/s,
 * along its main direction), taps and long taps. The detector is created on the first touch.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Both limits are raw pixels and pixels per second, compared with a strict greater-than, so a
     * fling of exactly 100 px is not a swipe.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private GestureDetector detector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector == null) {
            detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event makes the detector's result true for it, so the view
                    // keeps receiving the rest of the gesture; without it no tap, long press or
                    // fling would be reported.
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
                    // Flings with no recorded start event are not treated as swipes.
                    if (e1 == null || e2 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // Example: dx = 150 and dy = -120 takes the horizontal branch, and with
                    // velocityX = 300 it calls onSwipeRight. When |dx| equals |dy|, the vertical
                    // branch decides.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                            if (dx > 0) onSwipeRight(); else onSwipeLeft();
                            return true;
                        }
                    } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                        if (dy > 0) onSwipeBottom(); else onSwipeTop();
                        return true;
                    }
                    return false;
                }
            });
        }
        // The detector's answer is the listener's answer, so touches count as consumed whenever
        // the detector handled them.
        return detector.onTouchEvent(event);
    }

    public abstract void onSwipeRight();

    public abstract void onSwipeLeft();

    public abstract void onSwipeTop();

    public abstract void onSwipeBottom();

    public abstract void onTap();

    public abstract void onLongTap();
}
