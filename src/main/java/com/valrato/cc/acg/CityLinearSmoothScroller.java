/*
 * Smooth scrolling that centers the target view in the list box, ignoring snapPreference.
 */
package com.valrato.cc.acg;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * 城市列表的平滑滚动：把目标城市滚到列表中间。
 */
public class CityLinearSmoothScroller extends LinearSmoothScroller {

    public CityLinearSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Example: box 0..1000 and view 900..1100 give 500 - 1000 = -500, so the view moves 500
        // toward the start to reach the center.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
