package com.valrato.cc.commuity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener telling a tap from a double tap: a tap that follows the previous one within the
 * double-tap time counts as a double click, any other tap as a click.
 */
public class GestureTouchListener implements View.OnTouchListener {

    private final ClickCallback callback;
    private long lastTapTime;
    private float downX;
    private float downY;

    public GestureTouchListener(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Consuming ACTION_DOWN is what lets the view receive the ACTION_UP that follows.
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Moved past the touch slop: a drag, not a tap, and the pending tap time stays as
                // it was.
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    return true;
                }
                long now = event.getEventTime();
                // 0 means no tap is pending. A double tap fires onClick on its first tap, then
                // onDoubleClick on the second.
                if (lastTapTime != 0 && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    // Cleared so a third quick tap counts as a click, not as another double click.
                    lastTapTime = 0;
                    callback.onDoubleClick();
                } else {
                    lastTapTime = now;
                    callback.onClick();
                }
                return true;
            default:
                return true;
        }
    }

    public interface ClickCallback {
        void onDoubleClick();

        void onClick();
    }
}
