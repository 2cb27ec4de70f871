/*
 * Keeps gestures inside this RecyclerView: on each dispatched event it asks its enclosing
 * ViewPagers not to intercept, so their paging does not take the touch.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class HRecycleView extends RecyclerView {

    private boolean disallowParentIntercept = true;

    public HRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(disallowParentIntercept) {
            ViewParent parent = this;
            // The walk stops at the first parent that is not a ViewPager, so a ViewPager above
            // some other view is never reached.
            while ((parent = parent.getParent()) instanceof ViewPager) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
