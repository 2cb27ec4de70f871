package com.valrato.cc.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of a live room's pages; swiping between them can be turned off for all such pagers
 * (e.g. while the chat input is open).
 */
public class FragmentViewPager extends ViewPager {

    /**
     * Static: one switch for every pager of this class, lasting until it is set back.
     */
    private static boolean isScroll = true;

    public FragmentViewPager(Context context) {
        super(context);
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setIsScroll(boolean scroll) {
        isScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, this pager takes no touches.
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScroll && super.onTouchEvent(ev);
    }
}
