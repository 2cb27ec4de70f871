/*
 * A ListView that leaves mostly horizontal drags to its children. It sums the absolute horizontal
 * and vertical movement since the finger went down. It does not intercept a move while the
 * horizontal sum is larger.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class HomeListView extends ListView {
    private float totalDx;
    private float totalDy;
    private float lastX;
    private float lastY;

    public HomeListView(Context context) {
        super(context);
    }

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // 横向累计位移大于纵向时不拦截，交给子View处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = 0;
                totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // Absolute steps add up, so back-and-forth motion counts in full: moves of (+6,
                // +2) then (-4, +3) give 10 against 5, and that move is not intercepted.
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                if (totalDx > totalDy) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
